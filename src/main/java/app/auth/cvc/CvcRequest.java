/*
 * Parses a certificate request: application tag 33 around a sequence holding a certificate body
 * first and its signature second, each handed to its own parser. The original tagged object is
 * kept and returned as the encoding.
 */
package app.auth.cvc;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

import java.io.IOException;

public final class CvcRequest implements ASN1Encodable {

    private static final int CVC_REQUEST_TAG = 33;

    private final ASN1TaggedObject tagged;
    private final CvcCertificate certificate;
    private final Signature signature;

    private CvcRequest(ASN1TaggedObject tagged, CvcCertificate certificate,
            Signature signature) {
        this.tagged = tagged;
        this.certificate = certificate;
        this.signature = signature;
    }

    public static CvcRequest parse(ASN1Primitive object) throws IOException {
        ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(object);
        EacTags.checkTagNo(tagged, CVC_REQUEST_TAG);

        ASN1Sequence sequence = ASN1Sequence.getInstance(tagged.getBaseUniversal(false, BERTags.SEQUENCE));

        // A body that fails any of CvcCertificate's checks makes the whole request fail with that
        // IOException; elements after the second are not read.
        CvcCertificate cert = CvcCertificate.parse(sequence.getObjectAt(0).toASN1Primitive());
        Signature signature = Signature.parse(sequence.getObjectAt(1).toASN1Primitive());

        return new CvcRequest(tagged, cert, signature);
    }

    public CvcCertificate getCertificate() {
        return certificate;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return tagged;
    }

}
