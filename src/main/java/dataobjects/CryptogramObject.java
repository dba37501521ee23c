/*
 * Holds the encrypted data of an 87 data object: read strips the leading indicator byte 01 and
 * encode adds it back.
 */
package dataobjects;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.Arrays;

/**
 * DO'87': padding-content indicator 01 followed by the encrypted data.
 */
public class CryptogramObject {
    /**
     * Tag number 7, context-specific, encodes as 87.
     */
    private static final int TAG = 0x07;

    private final EncodedDate cryptogram;

    public CryptogramObject(EncodedDate cryptogram) {
        this.cryptogram = cryptogram;
    }

    public static CryptogramObject getInstance(ASN1Primitive primitive) {
        byte[] value = SmDataObject.read(primitive, TAG);
        // An empty value, or one that does not start with 01, is rejected. Example: the value 01
        // AA BB yields the cryptogram AA BB.
        if (value.length < 1 || value[0] != 0x01) {
            throw new IllegalArgumentException("Invalid padding-content indicator");
        }
        return new CryptogramObject(DataField.of(Arrays.copyOfRange(value, 1, value.length)));
    }

    public EncodedDate getValue() {
        return cryptogram;
    }

    public byte[] getEncoded() {
        // 01 is put back in front, so a parsed object encodes to the value it was read from.
        return SmDataObject.encode(TAG, Arrays.prepend(cryptogram.getBytes(), (byte) 0x01));
    }
}
