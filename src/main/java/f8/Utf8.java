package f8;

import java.nio.charset.StandardCharsets;

/** UTF-8 helpers. */
public final class Utf8 {
    private Utf8() {
    }

    /** The UTF-8 bytes of the string. */
    public static byte[] encode(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
