/*
 * Wraps the MAC of an 8E data object, reads and writes it through SmDataObject and compares
 * objects by their MAC bytes.
 */
package dataobjects;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * DO'8E': the cryptographic checksum.
 */
public class ChecksumObject {
    /**
     * Tag number 14 in the context-specific class encodes as the byte 8E.
     */
    private static final int TAG = 0x0E;

    private final EncodedDate mac;

    public ChecksumObject(EncodedDate mac) {
        this.mac = mac;
    }

    public static ChecksumObject getInstance(ASN1Primitive primitive) {
        // read rejects a primitive that carries any other tag.
        return new ChecksumObject(DataField.of(SmDataObject.read(primitive, TAG)));
    }

    public byte[] getEncoded() {
        return SmDataObject.encode(TAG, mac.getBytes());
    }

    @Override
    public boolean equals(Object obj) {
        // Compared byte by byte, so objects with equal MACs are equal; hashCode uses the same
        // bytes.
        return obj instanceof ChecksumObject && java.util.Arrays.equals(mac.getBytes(), ((ChecksumObject) obj).mac.getBytes());
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(mac.getBytes());
    }
}
