/*
 * Turns floats into text; the culture argument never changes the output.
 */
package fm.liveswitch;

import java.util.Locale;

public class FloatExtensions {
    public static String toString(float value) {
        return Float.toString(value);
    }

    public static String toString(float value, CultureInfo culture) {
        return Float.toString(value);
    }

    /** "F2" style: fixed point with the given number of decimals. */
    public static String toString(float value, String format) {
        // The digits after the first letter give the decimals, so F3 turns 3.14159f into 3.142;
        // null or one-letter formats use 2, and Locale.ROOT keeps the dot separator.
        int decimals = format != null && format.length() > 1 ? Integer.parseInt(format.substring(1)) : 2;
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }
}
