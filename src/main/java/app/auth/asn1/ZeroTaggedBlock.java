package app.auth.asn1;

import card.apdu.EncodedDate;
import app.auth.cvc.EacTags;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.IOException;

/**
 * Holds octet data read from an implicitly tagged block; it has no equals or hashCode, so
 * instances compare by identity.
 */
public final class ZeroTaggedBlock implements ASN1Encodable {

  private final EncodedDate data;

  /**
   * Private, so instances come only from parse.
   */
  private ZeroTaggedBlock(EncodedDate data) {
    this.data = data;
  }

  /**
   * Parses a zero tagged block.
   *
   * @param dgstape the primitive to be parsed
   * @return the parsed block
   */

  public static ZeroTaggedBlock parse(ASN1Primitive dgstape) throws IOException {
    return new ZeroTaggedBlock(EacTags.readOctets(0, dgstape));
  }

  public EncodedDate getData() {
    return data;
  }

  /**
   * Encodes the data as an octet string with implicit tag 0.
   *
   * @return the asn encoded primitive
   */
  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 0, new DEROctetString(data.getBytes()));
  }
}
