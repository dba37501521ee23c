/*
 * Wraps an encoded point so that its bytes always begin with 0x04, and encodes it as an implicitly
 * tagged [0] octet string.
 */
package passport.security;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.util.Arrays;

public final class EncodedPublicKey implements ASN1Encodable {
  private final EncodedDate encodedPoint;

  public EncodedPublicKey(EncodedDate encodedPoint) {
    // An empty encoding fails at key[0]. Bytes 01 02 become 04 01 02, while bytes that already
    // start with 04 are kept as given.
    byte[] key = encodedPoint.getBytes();
    // Make sure the encoding starts with the byte 0x04.
    if (key[0] == 4) {
      this.encodedPoint = encodedPoint;
    } else {
      this.encodedPoint = DataField.of(Arrays.prepend(key, (byte) 4));
    }
  }

  public EncodedDate getEncodedPoint() {
    return encodedPoint;
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 0, new DEROctetString(encodedPoint.getBytes()));
  }
}
