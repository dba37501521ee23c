/*
 * Converts between collections of AccessRight values and a five-byte field. encode sets one bit
 * per right and decode tests each right's bit, both through byteIndex and bitMask.
 * applyCertificateBits ORs the top two bits of a certificate's first byte into already-encoded
 * data.
 */
package app.rights;

import card.apdu.DataField;

import card.apdu.EncodedDate;

import app.auth.cvc.CertificateRoleInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessRightsCodec {
    /* Each right sets one bit (1-based) in one of five bytes (1-based). */
    public static EncodedDate encode(Iterable accessRights) {
        final byte[] byteArray = new byte[5];

        // The elements are cast to AccessRight, so any other element type fails with
        // ClassCastException. A duplicate right only sets the same bit again.
        for(AccessRight accessRight : (Iterable<AccessRight>) accessRights) {
            // For example, DATE_OF_EXPIRY(3, 4) gives index 3 and mask 0b100, so byte 3 gains the
            // value 4.
            final int index = byteIndex(accessRight), currentByteValue = byteArray[index], byteWithBitSet = currentByteValue | bitMask(accessRight.getBitNumber());
            byteArray[index] = (byte) byteWithBitSet;
        }

        return DataField.of(byteArray);
    }

    public static RightsPair copy(RightsPair rights) {
        // Only ImmutableRightsPair instances are accepted, and any other RightsPair causes a
        // ClassCastException.
        return new ImmutableRightsPair((ImmutableRightsPair) rights);
    }

    /* Copies the two highest bits of the certificate's first byte into the encoded data. */
    public static EncodedDate applyCertificateBits(CertificateRoleInfo requirements, EncodedDate encoded) {
        final byte[] requiredBytes = requirements.getAccessRightsBytes().getBytes(), encodedBytes = encoded.getBytes();
        final int firstEncoded = encodedBytes[0], restrictedBits = requiredBytes[0],
             restricted = restrictedBits & 0xC0, adjustedByte = firstEncoded | restricted;
        encodedBytes[0] = (byte) adjustedByte;
        return DataField.of(encodedBytes);
    }

    public static List decode(EncodedDate data) {
        final byte[] dataBytes = data.getBytes();

        final List decoded = new ArrayList<>();

        for(AccessRight accessRight : AccessRight.values()) {
            final int bitToCheck = bitMask(accessRight.getBitNumber()), bitWasSet = dataBytes[byteIndex(accessRight)] & bitToCheck;

            // A right is returned only if its own bit is set, and the result follows the enum's
            // declaration order.
            if(bitWasSet == bitToCheck) decoded.add(accessRight);
        }

        return decoded;
    }

    private static int byteIndex(AccessRight accessRight) {
        final int index = accessRight.getByteNumber() - 1;
        return index;
    }

    private static int bitMask(int bit) {
        final int mask = 1 << (bit - 1);
        return mask;
    }
}
