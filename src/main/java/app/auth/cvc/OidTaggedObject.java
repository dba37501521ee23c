/*
 * Wraps an OID so it encodes under implicit context tag 0, which replaces the universal OID tag
 * and keeps the content bytes.
 */
package app.auth.cvc;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;

public final class OidTaggedObject implements ASN1Encodable {

    private final ASN1ObjectIdentifier oid;

    public OidTaggedObject(ASN1ObjectIdentifier oid) {
        this.oid = oid;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERTaggedObject(false, 0, oid);
    }
}
