package f8;

import java.nio.charset.StandardCharsets;

/** UTF-8 helpers. */
public final class D_2 {
    private D_2() {
    }

    /** The UTF-8 bytes of the string. */
    public static byte[] a(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
