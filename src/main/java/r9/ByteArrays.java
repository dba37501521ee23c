package r9;

/**
 * Byte-array helper of the parameter specs.
 */
public final class ByteArrays {
    private ByteArrays() {
    }

    /**
     * Copy of the given bytes, so that later changes to the caller's array leave the holder's
     * value alone; null stays null.
     */
    public static byte[] clone(byte[] data) {
        return data == null ? null : data.clone();
    }
}
