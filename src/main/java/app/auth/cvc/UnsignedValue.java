/*
 * Holds an int and encodes it through the library's UnsignedInteger under tag 4, converting
 * through BigInteger on each encoding.
 */
package app.auth.cvc;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.eac.UnsignedInteger;

import java.math.BigInteger;

public final class UnsignedValue implements ASN1Encodable {

    private final int value;

    public UnsignedValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new UnsignedInteger(4, BigInteger.valueOf(value)).toASN1Primitive();
    }

}
