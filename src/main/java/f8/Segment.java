package f8;

/** A segment of a Buffer: bytes data[pos..limit) are readable; next is the next segment of the ring. */
public final class Segment {
    public final byte[] data;
    public int pos;
    public int limit;
    public Segment next;
    Segment prev;

    Segment(int size) {
        this.data = new byte[size];
    }
}
