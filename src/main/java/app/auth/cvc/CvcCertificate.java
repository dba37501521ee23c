/*
 * Parses a card-verifiable certificate body: application tag 78 around a sequence whose elements
 * are read by position, each checked for its expected tag. The parsed tagged object is kept
 * unchanged and returned by toASN1Primitive, so encoding yields the input structure rather than
 * one rebuilt from the fields. Fields do not change after parse; extensions are optional and
 * surface as an Optional.
 */
package app.auth.cvc;

import card.apdu.DataField;
import card.apdu.EncodedDate;
import java.util.Optional;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.eac.PublicKeyDataObject;

import java.io.IOException;

public final class CvcCertificate implements ASN1Encodable {

    private static final int CVC_CERT_TAG = 78;
    private static final int CAR_TAG = 2;
    private static final int PK_TAG = 73;
    private static final int CHR_TAG = 32;
    private static final int VERS_TAG = 41;
    private static final int EXPIRATION_DATE_TAG = 36;
    private static final int EFFECTIVE_DATE_TAG = 37;

    private final ASN1TaggedObject tagged;
    private final EncodedDate car;
    private final EncodedDate chr;
    private final CertificateRoleInfo role;
    private final EncodedDate effectiveDate;
    private final EncodedDate expirationDate;
    private final PublicKeyDataObject publicKey;
    private final ExtensionSet extensions;

    private CvcCertificate(ASN1TaggedObject tagged, EncodedDate car,
            PublicKeyDataObject publicKey, EncodedDate chr,
            CertificateRoleInfo role, EncodedDate effectiveDate, EncodedDate expirationDate,
            ExtensionSet extensions) {
        this.tagged = tagged;
        this.car = car;
        this.publicKey = publicKey;
        this.chr = chr;
        this.role = role;
        this.effectiveDate = effectiveDate;
        this.expirationDate = expirationDate;
        this.extensions = extensions;
    }

    /**
     * Same steps as readTaggedOctets with CAR_TAG fixed: check the tag number, then read the
     * implicitly tagged content as an octet string and wrap its bytes.
     */
    private static EncodedDate readCar(ASN1Encodable object) throws IOException {
        ASN1TaggedObject taggedPrimitive = ASN1TaggedObject.getInstance(object);
        EacTags.checkTagNo(taggedPrimitive, CAR_TAG);
        return DataField.of(
                ASN1OctetString.getInstance(taggedPrimitive.getBaseUniversal(false, BERTags.OCTET_STRING)).getOctets());
    }

    /**
     * Tag and structure checks are left to CertificateRoleInfo.parse, which rejects any tag number
     * other than 76.
     */
    private static CertificateRoleInfo readRole(ASN1Encodable object) throws IOException {
        ASN1Primitive basePrimitive = object.toASN1Primitive();

        return CertificateRoleInfo.parse(basePrimitive);
    }

    private static EncodedDate readChr(ASN1Encodable object) throws IOException {
        ASN1TaggedObject taggedPrimitive = ASN1TaggedObject.getInstance(object);
        EacTags.checkTagNo(taggedPrimitive, CHR_TAG);
        return DataField.of(
                ASN1OctetString.getInstance(taggedPrimitive.getBaseUniversal(false, BERTags.OCTET_STRING)).getOctets());
    }

    /**
     * Used for both dates; a tag number other than expectedTag throws IOException before any
     * content is read.
     */
    private static EncodedDate readTaggedOctets(int expectedTag, ASN1Encodable object) throws IOException {
        ASN1TaggedObject taggedPrimitive = ASN1TaggedObject.getInstance(object);
        EacTags.checkTagNo(taggedPrimitive, expectedTag);
        return DataField.of(
                ASN1OctetString.getInstance(taggedPrimitive.getBaseUniversal(false, BERTags.OCTET_STRING)).getOctets());
    }

    /**
     * Expected order: version (41), CAR (2), public key (73), CHR (32), role (76), effective date
     * (37), expiration date (36), then extensions (tag 5) if an eighth element exists. Any element
     * past the eighth is ignored.
     */
    public static CvcCertificate parse(ASN1Primitive object) throws IOException {
        ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(object);
        EacTags.checkTagNo(tagged, CVC_CERT_TAG);

        ASN1Sequence sequence = ASN1Sequence.getInstance(tagged.getBaseUniversal(false, BERTags.SEQUENCE));

        ASN1TaggedObject version = ASN1TaggedObject.getInstance(sequence.getObjectAt(0));
        // The tag test runs first, so the octet content is only inspected on a version element
        // tagged 41.
        if (version.getTagNo() != VERS_TAG || isUnsupportedVersion(version)) {
            throw new IOException("Unsupported version");
        }

        EncodedDate car = CvcCertificate.readCar(sequence.getObjectAt(1));
        PublicKeyDataObject publicKey = CvcCertificate.readPublicKey(sequence.getObjectAt(2));
        EncodedDate chr = CvcCertificate.readChr(sequence.getObjectAt(3));
        CertificateRoleInfo role = CvcCertificate.readRole(sequence.getObjectAt(4));

        EncodedDate effectiveDate = CvcCertificate.readTaggedOctets(EFFECTIVE_DATE_TAG, sequence.getObjectAt(5));
        EncodedDate expirationDate = CvcCertificate.readTaggedOctets(EXPIRATION_DATE_TAG, sequence.getObjectAt(6));
        ExtensionSet extensions = null;
        // A seven-element body is accepted and leaves extensions null, which getExtensions turns
        // into an empty Optional.
        if (sequence.size() >= 8) {
            extensions = ExtensionSet.parse(sequence.getObjectAt(7));
        }

        return new CvcCertificate(tagged, car, publicKey, chr, role, effectiveDate,
                expirationDate, extensions);
    }

    /**
     * Only a single zero byte passes: {0x00} is supported, while {0x01} or {0x00, 0x00} is
     * rejected.
     */
    private static boolean isUnsupportedVersion(ASN1TaggedObject version) {
        ASN1OctetString octets = ASN1OctetString.getInstance(version.getBaseUniversal(false, BERTags.OCTET_STRING));

        return octets.getOctetsLength() != 1 || octets.getOctets()[0] != 0;
    }

    private static PublicKeyDataObject readPublicKey(ASN1Encodable object) throws IOException {
        ASN1TaggedObject taggedPrimitive = ASN1TaggedObject.getInstance(object);
        EacTags.checkTagNo(taggedPrimitive, PK_TAG);
        // The base object is encoded again and handed to the library's public key data parser;
        // only the outer tag number is checked here.
        return PublicKeyDataObject.getInstance(taggedPrimitive.getBaseObject().getEncoded());
    }

    public EncodedDate getCar() {
        return car;
    }

    public CertificateRoleInfo getRole() {
        return role;
    }

    public EncodedDate getChr() {
        return chr;
    }

    public EncodedDate getEffectiveDate() {
        return effectiveDate;
    }

    public EncodedDate getExpirationDate() {
        return expirationDate;
    }

    public Optional getExtensions() {
        return Optional.ofNullable(extensions);
    }

    public PublicKeyDataObject getPublicKey() {
        return publicKey;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return tagged;
    }

}
