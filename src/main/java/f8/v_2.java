package f8;

/** A segment of a d_2 buffer: bytes a[b..c) are readable; f is the next segment of the ring. */
public final class v_2 {
    public final byte[] a;
    public int b;
    public int c;
    public v_2 f;
    v_2 prev;

    v_2(int size) {
        this.a = new byte[size];
    }
}
