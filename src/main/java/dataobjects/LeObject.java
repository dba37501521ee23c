package dataobjects;

/**
 * DO'97': the expected length of the response.
 */
public class LeObject {
    private static final int TAG = 0x17;

    private final byte[] le;

    public LeObject(byte[] le) {
        this.le = le.clone();
    }

    public byte[] getEncoded() {
        return SmDataObject.encode(TAG, le);
    }
}
