package parsing;

/**
 * Null-safe text helpers of the message parsers.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static String normalize(String text) {
        return text == null ? null : text.trim();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
