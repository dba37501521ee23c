package r9;

/**
 * Byte-array helper of the parameter specs.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * Copy of the given bytes, so that later changes to the caller's array leave the holder's
     * value alone; null stays null.
     */
    public static byte[] h(byte[] data) {
        return data == null ? null : data.clone();
    }
}
