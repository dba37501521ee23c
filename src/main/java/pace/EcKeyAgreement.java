/*
 * Helpers for elliptic-curve key agreement and generic mapping built on Bouncy Castle.
 * readPublicKey decodes the card's public point on a given domain. computeSharedPoint does ECDH
 * and rejects infinity. mapDomainParameters combines that point with a secret-derived scalar to
 * make new domain parameters.
 */
package pace;

import card.apdu.EncodedDate;
import pace.Secret;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.parsers.ECIESPublicKeyParser;
import org.bouncycastle.math.ec.ECPoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Objects;

public abstract class EcKeyAgreement {

  /**
   * Generisches Mapping: G' = [s]G + H, wobei H der per ECDH vereinbarte Punkt ist.
   */
  public static ECDomainParameters mapDomainParameters(Secret sharedSecret, ECPrivateKeyParameters privateKeyParameters, ECPublicKeyParameters publicKeyParameters) {
    ECDomainParameters parameters =  privateKeyParameters.getParameters();
    // The secret bytes are read as an unsigned big-endian scalar, so a leading 0x80 byte still
    // gives a positive s. The ECDH point H is then added to [s]G.
    ECPoint point = parameters.getG().multiply(new BigInteger(1, sharedSecret.getBytes())).add(computeSharedPoint(privateKeyParameters, publicKeyParameters));
    // Only the generator changes: the curve, order N and cofactor H are kept from the private
    // key's parameters.
    return new ECDomainParameters(parameters.getCurve(), point, parameters.getN(), parameters.getH());
  }

  static ECPoint computeSharedPoint(ECPrivateKeyParameters dhKey1, ECPublicKeyParameters dhKey2) {
    if (!Objects.equals(dhKey2.getParameters(), dhKey1.getParameters())) {
      throw new IllegalStateException("EC public key has wrong domain parameters");
    }
    ECPoint multiplied = dhKey2.getQ().multiply(dhKey1.getD());
    // The point is normalized to affine coordinates so that the infinity check and callers' use of
    // the coordinates work on a canonical form.
    ECPoint normalizedMultiplied = multiplied.normalize();
    if (normalizedMultiplied.isInfinity()) {
      throw new IllegalStateException("Infinity is not a valid agreement value for ECKA");
    }
    return normalizedMultiplied;
  }

  public static ECPublicKeyParameters readPublicKey(EncodedDate karteDHPublicKey, ECDomainParameters ecDomain) throws IOException {
    ECIESPublicKeyParser publicKeyParser = new ECIESPublicKeyParser(ecDomain);
    // The parser reads the encoded point against the given domain. Bytes it cannot decode surface
    // as an IOException from readKey.
    return (ECPublicKeyParameters) publicKeyParser.readKey(new ByteArrayInputStream(karteDHPublicKey.getBytes()));
  }
}
