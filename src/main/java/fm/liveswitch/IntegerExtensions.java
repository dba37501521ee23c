/*
 * Turns integers into text; a null Integer becomes the string null.
 */
package fm.liveswitch;

public class IntegerExtensions {
    public static String toString(int value) {
        return Integer.toString(value);
    }

    public static String toString(Integer value) {
        return String.valueOf(value);
    }
}
