package input;

import pace.Secret;

import java.nio.charset.StandardCharsets;

/**
 * The card access number printed on the card; PACE uses its digits as ISO 8859-1 bytes.
 */
public class CanEntry implements Secret {
    private final byte[] bytes;

    public CanEntry(String digits) {
        this.bytes = digits.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public byte[] getBytes() {
        return bytes.clone();
    }
}
