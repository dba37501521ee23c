/*
 * UTF-8 conversion: encodes a string to bytes, and decodes only the slice of a DataBuffer's array
 * from its index for its length.
 */
package fm.liveswitch;

import java.nio.charset.StandardCharsets;

public class Utf8 {
    public static byte[] encode(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String decode(DataBuffer buffer) {
        return new String(buffer.getData(), buffer.getIndex(), buffer.getLength(), StandardCharsets.UTF_8);
    }
}
