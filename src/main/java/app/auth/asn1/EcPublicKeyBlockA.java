/*
 * Wraps the uncompressed bytes of an EC public point and converts them to and from a BouncyCastle
 * key and an ASN.1 element. Going back to key parameters needs the curve's domain parameters.
 * Equality and hashing follow the wrapped bytes.
 */
package app.auth.asn1;

import card.apdu.DataField;
import card.apdu.EncodedDate;
import app.auth.cvc.EacTags;
import pace.EcKeyAgreement;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;
import java.util.Objects;

/**
 * An EC public key, encoded as an octet string with implicit tag 3.
 */
public final class EcPublicKeyBlockA implements ASN1Encodable {

  private final EncodedDate data;

  private EcPublicKeyBlockA(EncodedDate data) {
    this.data = data;
  }

  /**
   * The cast throws ClassCastException for any key that is not an EC public key.
   */
  public static EcPublicKeyBlockA fromPublicKey(AsymmetricKeyParameter param) {
    ECPublicKeyParameters sm = (ECPublicKeyParameters) param;
    // getEncoded(false) gives the uncompressed point, so on a 256-bit curve the stored data is 65
    // bytes: one prefix byte and two 32-byte coordinates.
    return new EcPublicKeyBlockA(DataField.of(sm.getQ().getEncoded(false)));
  }

  public static EcPublicKeyBlockA parse(ASN1Primitive block) throws IOException {
    return new EcPublicKeyBlockA(EacTags.readOctets(4, block));
  }

  public ECPublicKeyParameters toPublicKeyParameters(ECDomainParameters domainParams)
      throws IOException {
    return EcKeyAgreement.readPublicKey(data, domainParams);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EcPublicKeyBlockA)) {
      return false;
    }
    EcPublicKeyBlockA that = (EcPublicKeyBlockA) o;
    return Objects.equals(data, that.data);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(data);
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    // The tagging is implicit, so the context tag replaces the OCTET STRING tag rather than
    // wrapping it.
    return new DERTaggedObject(false, 3, new DEROctetString(data.getBytes()));
  }
}
