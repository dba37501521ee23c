/*
 * Abstract base pairing an ASN.1 object identifier with an int size; subclasses set both once
 * through the constructor, and the getters return them.
 */
package app.auth.cvc;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public abstract class OidHolder {
    private final ASN1ObjectIdentifier oid;
    private final int size;

    protected OidHolder(ASN1ObjectIdentifier oid, int size) {
        this.oid = oid;
        this.size = size;
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }

    public int getSize() {
        return size;
    }
}
