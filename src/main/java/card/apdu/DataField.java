/*
 * Immutable EncodedDate wrapping a byte array. It copies the array on the way in and on the way
 * out, so no caller can change the stored bytes, and it compares by content.
 */
package card.apdu;

import java.util.Arrays;

public final class DataField implements EncodedDate {

    private final byte[] bytes;

    private DataField(byte[] bytes) {
        // Cloning here keeps later changes to the caller's array out; a null array fails with
        // NullPointerException at this clone.
        this.bytes = bytes.clone();
    }

    private boolean sameBytes(DataField newValue) {
        return Arrays.equals(this.bytes, newValue.bytes);
    }

    public static DataField of(byte[] bytes) {
        return new DataField(bytes);
    }

    @Override
    public byte[] getBytes() {
        // Each call returns a fresh copy, so the inherited size() also allocates one.
        return bytes.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof DataField) {
            return sameBytes((DataField) obj);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal contents give equal Arrays.hashCode values, shifted by a
        // fixed constant.
        return 177573 + Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "ByteArray"
                + "{bytes=" + Arrays.toString(bytes)
                + "}";
    }
}
