/*
 * Static helper giving a long's decimal text through Long.toString.
 */
package fm.liveswitch;

public class LongExtensions {
    public static String toString(long value) {
        return Long.toString(value);
    }
}
