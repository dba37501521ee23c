package f8;

/** Default parameter values of the buffer functions. */
public final class BufferDefaults {
    private BufferDefaults() {
    }

    /** The cursor to use when none was given: the given one, as is. */
    public static Buffer.UnsafeCursor resolveDefaultParameter(Buffer.UnsafeCursor cursor) {
        return cursor;
    }
}
