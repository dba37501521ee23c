package f8;

/** A byte string kept as segments: segments() the segments, directory() the directory of their end offsets then positions. */
public final class SegmentedByteString {
    private final byte[][] segments;
    private final int[] directory;

    public SegmentedByteString(byte[][] segments, int[] directory) {
        this.segments = segments;
        this.directory = directory;
    }

    public int[] directory() {
        return directory;
    }

    public byte[][] segments() {
        return segments;
    }
}
