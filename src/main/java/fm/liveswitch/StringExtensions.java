/*
 * Small string helpers: numbered-placeholder formatting, concatenation that skips nulls,
 * root-locale lowercasing and splitting at several separator characters.
 */
package fm.liveswitch;

import java.util.ArrayList;

/** String helpers; format takes {0}-style placeholders. */
public class StringExtensions {
    public static String format(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        // The text is scanned once; a '{' starts a placeholder only when the text up to the next
        // '}' is one or more digits, otherwise the '{' is copied as is, so "{}" and "{x}" stay
        // literal.
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            int close = c == '{' ? format.indexOf('}', i) : -1;
            if (close > i + 1 && format.substring(i + 1, close).matches("\\d+")) {
                int index = Integer.parseInt(format.substring(i + 1, close));
                // An index past the arguments, or a null args array, yields empty text, and a null
                // argument yields "null"; for example format("{0}-{2}", "a") gives "a-".
                sb.append(args != null && index < args.length ? String.valueOf(args[index]) : "");
                i = close + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        // Null parts are skipped, so concat("a", null, "b") gives "ab".
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static int getLength(String s) {
        return s.length();
    }

    public static String toLower(String s) {
        // The ROOT locale gives the same lowercasing whatever the device locale is.
        return s.toLowerCase(java.util.Locale.ROOT);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Splits at any of the separators; empty parts are kept. */
    public static String[] split(String s, char[] separators) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        // Example: "a,,b;" split at ',' and ';' gives "a", "", "b" and ""; the final add keeps the
        // part after the last separator even when it is empty, and an empty s gives one empty
        // part.
        for (int i = 0; i < s.length(); i++) {
            for (char sep : separators) {
                if (s.charAt(i) == sep) {
                    parts.add(s.substring(start, i));
                    start = i + 1;
                    break;
                }
            }
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }
}
