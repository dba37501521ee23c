/*
 * Carries an opaque byte value into and out of ASN.1 as an implicitly tagged octet string, with
 * equality and hashing based on the wrapped data.
 */
package app.auth.asn1;

import card.apdu.EncodedDate;
import app.auth.cvc.EacTags;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.IOException;
import java.util.Objects;

/**
 * An octet string block, encoded with implicit tag 5.
 */
public final class EncodedBlock implements ASN1Encodable {
  private final EncodedDate data;

  /**
   * Unlike the key blocks, this constructor is public, so callers can wrap any data directly, and
   * the reference is stored as given.
   */
  public EncodedBlock(EncodedDate data) {
    this.data = data;
  }

  public static EncodedBlock parse(ASN1Primitive block) throws IOException {
    return new EncodedBlock(EacTags.readOctets(6, block));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EncodedBlock)) {
      return false;
    }
    EncodedBlock that = (EncodedBlock) o;
    return Objects.equals(data, that.data);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(data);
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 5, new DEROctetString(data.getBytes()));
  }

}
