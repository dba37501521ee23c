/*
 * Reads and writes a certificate role element: application tag 76 around a sequence of an OID and
 * an application-tagged octet string of access-right bits. The constructor derives the role from
 * the first access-right byte, so the byte array must hold at least one byte. parse unwraps the
 * implicit tags, and toASN1Primitive rebuilds the same shape from the stored OID and bytes.
 */
package app.auth.cvc;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLTaggedObject;

import java.io.IOException;

public final class CertificateRoleInfo implements ASN1Encodable {

    private static final int CERT_ROLE_TAG = 76;
    private static final int OCTET_STRING_TAG = 19;

    private final ASN1ObjectIdentifier oid;
    private final Role role;
    private EncodedDate accessRightsBytes;

    public CertificateRoleInfo(ASN1ObjectIdentifier oid, EncodedDate accessRightsBytes) {
        this.oid = oid;
        this.accessRightsBytes = accessRightsBytes;

        // The two high bits of the first byte select the role.
        switch (accessRightsBytes.getBytes()[0] & (byte) 0xC0) {
        // Both operands are sign-extended to int, so the mask is -64 and the 0x80 and 0xC0 labels
        // are cast to byte to match. Example: first byte 0x83 is -125; -125 & -64 is -128, which
        // equals (byte) 0x80, giving DV.
        case 0x40:
            this.role = Role.DV;
            break;
        case (byte) 0x80:
            this.role = Role.DV;
            break;
        case (byte) 0xC0:
            this.role = Role.CVCA;
            break;
        // A first byte from 0x00 to 0x3F has both high bits clear and selects TERMINAL.
        case 0x00:
            this.role = Role.TERMINAL;
            break;
        default:
            this.role = Role.UNKNOWN;
            break;
        }

    }

    public static CertificateRoleInfo parse(ASN1Primitive object) throws IOException {

        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(object);

        if (taggedObject.getTagNo() != CERT_ROLE_TAG) {
            throw new IOException("Invalid tag");
        }

        // The content is read as an implicitly tagged sequence whose first element is the OID and
        // second the tagged octet string; no further elements are read.
        ASN1Sequence roleInfo =
                ASN1Sequence.getInstance(taggedObject.getBaseUniversal(false, BERTags.SEQUENCE));

        final ASN1ObjectIdentifier oid = ASN1ObjectIdentifier.getInstance(roleInfo.getObjectAt(0));
        final ASN1TaggedObject octetStringTagged = ASN1TaggedObject.getInstance(roleInfo.getObjectAt(1));
        final ASN1OctetString octetString =
                ASN1OctetString.getInstance(octetStringTagged.getBaseUniversal(false, BERTags.OCTET_STRING));

        return new CertificateRoleInfo(oid, DataField.of(octetString.getOctets()));
    }

    public EncodedDate getAccessRightsBytes() {
        return accessRightsBytes;
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }

    public Role getRole() {
        return this.role;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.oid);
        v.add(
                new DLTaggedObject(false, BERTags.APPLICATION, OCTET_STRING_TAG, new DEROctetString(this.accessRightsBytes.getBytes())));

        return new DERTaggedObject(false, BERTags.APPLICATION, CERT_ROLE_TAG, new DLSequence(v));
    }

    public enum Role {
        CVCA,
        DV,
        TERMINAL,
        UNKNOWN
    }
}
