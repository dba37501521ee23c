/*
 * Holds access-right bits and encodes them as an octet string under implicit context tag 3; the
 * byte constructor wraps a single byte, so 0x03 becomes a one-byte field.
 */
package app.auth.cvc;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

public final class AccessRights implements ASN1Encodable {

    private final EncodedDate rights;

    public AccessRights(byte value) {
        this(DataField.of(new byte[] {value}));
    }

    public AccessRights(EncodedDate rights) {
        this.rights = rights;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERTaggedObject(false, 3, new DEROctetString(rights.getBytes()));
    }

}
