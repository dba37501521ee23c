/*
 * Wraps the first coordinate of an encoded key point as a context-tagged octet string, keeping the
 * same bytes as a DataField returned by getPublicKey.
 */
package auth.age;

import androidx.annotation.NonNull;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

import java.util.Arrays;

public class EncodedPublicKey implements ASN1Encodable {
  private final EncodedDate publicKey;

  private final DERTaggedObject taggedObject;

  public EncodedPublicKey(@NonNull EncodedDate encodedData) {
    var xCoordinateBytes = extractXCoordinate(encodedData.getBytes());
    this.publicKey = DataField.of(xCoordinateBytes);
    // Create the tagged object with an OctetString inside.
    this.taggedObject = new DERTaggedObject(false, 17, new DEROctetString(xCoordinateBytes));
  }

  /**
   * Skips a leading 0x04 byte and keeps the first half of the rest: 65 bytes starting with 0x04
   * give keyStart 1, coordinateLength 32 and bytes 1 to 32; 64 bytes without it give bytes 0 to
   * 31. An empty array makes the first index throw.
   */
  private byte[] extractXCoordinate(byte[] encodedPublicKey) {
    boolean hasLeadingByte = encodedPublicKey[0] == 0x04;
    int keyStart = hasLeadingByte ? 1 : 0;
    int coordinateLength = hasLeadingByte
        ? (encodedPublicKey.length - 1) / 2
        : encodedPublicKey.length / 2;
    return Arrays.copyOfRange(encodedPublicKey, keyStart, encodedPublicKey.length - coordinateLength);
  }

  public EncodedDate getPublicKey() {
    return publicKey;
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return taggedObject;
  }
}
