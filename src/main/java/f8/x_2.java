package f8;

/** A byte string kept as segments: E() the segments, D() the directory of their end offsets then positions. */
public final class x_2 {
    private final byte[][] segments;
    private final int[] directory;

    public x_2(byte[][] segments, int[] directory) {
        this.segments = segments;
        this.directory = directory;
    }

    public int[] D() {
        return directory;
    }

    public byte[][] E() {
        return segments;
    }
}
