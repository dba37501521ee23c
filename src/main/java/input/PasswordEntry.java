package input;

import pace.Secret;

import java.nio.charset.StandardCharsets;

/**
 * A PIN (or PUK) typed by the user; PACE uses its digits as ISO 8859-1 bytes.
 */
public class PasswordEntry implements Secret {
    private final byte[] bytes;

    public PasswordEntry(String digits) {
        this.bytes = digits.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public byte[] getBytes() {
        return bytes.clone();
    }
}
