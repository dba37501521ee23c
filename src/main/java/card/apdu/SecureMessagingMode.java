/*
 * Maps each CLA mode to its byte through getValue. Plain is 0x00, chaining adds bit 0x10, and
 * secure uses 0x0C, so SECURE_CHAINING is 0x0C | 0x10 = 0x1C.
 */
package card.apdu;

public enum SecureMessagingMode {
    PLAIN((byte) 0x00),
    PLAIN_CHAINING((byte) 0x10),
    SECURE((byte) 0x0C),
    SECURE_CHAINING((byte) 0x1C);

    private final byte value;

    SecureMessagingMode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

}
