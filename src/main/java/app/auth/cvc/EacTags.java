/*
 * Static helpers shared by the certificate parsers to check tag numbers and OIDs and to pull bytes
 * out of implicitly tagged elements; each failed check throws IOException.
 */
package app.auth.cvc;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class EacTags {

    public static EncodedDate readOctets(final int tagToCheck, final ASN1Primitive object) throws IOException {
        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(object);

        EacTags.checkTagNo(taggedObject, tagToCheck);
        return DataField.of(
                ASN1OctetString.getInstance(taggedObject.getBaseUniversal(false, BERTags.OCTET_STRING)).getOctets());
    }

    /**
     * Concatenates the full encoding of each element, tags and lengths included, in sequence
     * order; an empty sequence yields an empty array.
     */
    public static EncodedDate readSequenceBytes(final ASN1TaggedObject taggedObject) throws IOException {
        ASN1Sequence sequence =
                ASN1Sequence.getInstance(taggedObject.getBaseUniversal(false, BERTags.SEQUENCE));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (ASN1Encodable element : sequence) {
            ASN1Primitive basePrimitive = element.toASN1Primitive();

            baos.write(basePrimitive.getEncoded());
        }

        return DataField.of(baos.toByteArray());
    }

    private static void checkOid(ASN1ObjectIdentifier actual, ASN1ObjectIdentifier expected) throws IOException {
        if (!actual.on(expected) && !actual.equals(expected)) {
            throw new IOException("Invalid oid");
        }
    }

    public static ASN1ObjectIdentifier readOid(
            ASN1Sequence sequence,
            int requiredSize,
            ASN1ObjectIdentifier expectedOid)
            throws IOException {
        ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(sequence.getObjectAt(0));

        // The OID is checked before the size, so a wrong OID is reported even on a too-short
        // sequence; requiredSize counts the OID element too.
        checkOid(oid, expectedOid);
        if (sequence.size() < requiredSize) {
            throw new IOException("Invalid sequence size");
        }
        return oid;
    }

    private static void checkTag(int expected, int actual) throws IOException {
        if (actual != expected) {
            throw new IOException("Invalid tag");
        }
    }

    /**
     * Only the tag number is compared, not the tag class, so an application tag and a context tag
     * with the same number both pass.
     */
    public static void checkTagNo(ASN1TaggedObject taggedObject, int expected) throws IOException {
        checkTag(expected, taggedObject.getTagNo());
    }
}
