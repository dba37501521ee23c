/*
 * Reads the two status bytes of a 99 data object and returns them as one status word.
 */
package dataobjects;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.Encodable;

/**
 * DO'99': the status word of the secured response.
 */
public class ProcessingStatusObject implements Encodable {
    private static final int TAG = 0x19;

    private final byte[] status;

    private ProcessingStatusObject(byte[] status) {
        this.status = status;
    }

    public static ProcessingStatusObject getInstance(ASN1Primitive primitive) {
        byte[] value = SmDataObject.read(primitive, TAG);
        // Any length other than two bytes is rejected.
        if (value.length != 2) {
            throw new IllegalArgumentException("Invalid processing status");
        }
        return new ProcessingStatusObject(value);
    }

    public short getStatus() {
        // Big-endian: the bytes 90 00 give 0x9000, which as a short is -28672, so compare against
        // (short) 0x9000.
        return (short) (((status[0] & 0xFF) << 8) | (status[1] & 0xFF));
    }

    @Override
    public byte[] getEncoded() {
        return SmDataObject.encode(TAG, status);
    }
}
