package f8;

/** An immutable byte string; l() gives its array itself. */
public class g_2 {
    private final byte[] data;

    public g_2(byte[] data) {
        this.data = data;
    }

    public byte[] l() {
        return data;
    }
}
