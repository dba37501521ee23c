/*
 * Returns "true" or "false" for the value.
 */
package fm.liveswitch;

public class BooleanExtensions {
    public static String toString(boolean value) {
        return value ? "true" : "false";
    }
}
