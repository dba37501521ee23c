package f8;

/** An immutable byte string; internalArray() gives its array itself. */
public class ByteString {
    private final byte[] data;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public byte[] internalArray() {
        return data;
    }
}
