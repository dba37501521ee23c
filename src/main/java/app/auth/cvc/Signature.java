package app.auth.cvc;

import card.apdu.DataField;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

import java.io.IOException;

/**
 * The signature that follows the certificate body in a CvcRequest. Its tag number differs from the
 * CHR_TAG of CvcCertificate.
 */
public final class Signature {

    private static final int SIG_TAG_NO = 55;

    private final DataField value;

    private Signature(DataField value) {
        this.value = value;
    }

    public static Signature parse(ASN1Primitive primitive) throws IOException {
        ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(primitive);

        EacTags.checkTagNo(taggedObject, SIG_TAG_NO);
        return new Signature(
                DataField.of(
                        ASN1OctetString.getInstance(taggedObject.getBaseUniversal(false, BERTags.OCTET_STRING)).getOctets()));
    }
}
