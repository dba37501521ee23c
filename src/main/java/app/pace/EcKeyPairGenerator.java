/*
 * Generates elliptic-curve key pairs with Bouncy Castle. The domain parameters and the random
 * source are bound once in the constructor, so every generateKeyPair call draws a fresh pair on
 * the same curve.
 */
package app.pace;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.AsymmetricCipherKeyPairGenerator;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;

import java.security.SecureRandom;

public final class EcKeyPairGenerator {
   private final AsymmetricCipherKeyPairGenerator keyPairGenerator = new ECKeyPairGenerator();

   public EcKeyPairGenerator(X9ECParameters parameters, SecureRandom random) {
      // Copies the curve, base point, order and cofactor out of the X9 parameters; the seed is not
      // carried over.
      this(new ECDomainParameters(parameters.getCurve(), parameters.getG(), parameters.getN(), parameters.getH()), random);
   }

   public EcKeyPairGenerator(ECDomainParameters parameters, SecureRandom random) {
      ECKeyGenerationParameters generationParameters = new ECKeyGenerationParameters(parameters, random);
      this.keyPairGenerator.init(generationParameters);
   }

   public AsymmetricCipherKeyPair generateKeyPair() {
      return this.keyPairGenerator.generateKeyPair();
   }
}
