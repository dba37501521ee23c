/*
 * Holds an EC public point as raw bytes, built from a BouncyCastle key or parsed from an ASN.1
 * element, and turns it back into key parameters once the curve's domain parameters are supplied.
 * It has no equals or hashCode of its own, so instances compare by identity.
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

/**
 * An EC public key, encoded as an octet string with implicit tag 1.
 */
public final class EcPublicKeyBlockB implements ASN1Encodable {

  private final EncodedDate data;

  private EcPublicKeyBlockB(EncodedDate data) {
    this.data = data;
  }

  public static EcPublicKeyBlockB fromPublicKey(AsymmetricKeyParameter param) {
    ECPublicKeyParameters sm = (ECPublicKeyParameters) param;
    return new EcPublicKeyBlockB(DataField.of(sm.getQ().getEncoded(false)));
  }

  public static EcPublicKeyBlockB parse(ASN1Primitive block) throws IOException {
    return new EcPublicKeyBlockB(EacTags.readOctets(2, block));
  }

  /**
   * The curve is not stored with the point, so the caller must pass the same domain parameters the
   * key was made on.
   */
  public ECPublicKeyParameters toPublicKeyParameters(ECDomainParameters domainParams)
      throws IOException {
    return EcKeyAgreement.readPublicKey(data, domainParams);
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 1, new DEROctetString(data.getBytes()));
  }
}
