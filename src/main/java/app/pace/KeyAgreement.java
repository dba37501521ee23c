/*
 * Computes a Diffie-Hellman or elliptic-curve Diffie-Hellman shared secret from a local private
 * key and a peer public key, and stores it as a fixed-length byte string. Encryption and MAC
 * session keys are built from that secret. The secret is computed once, in the constructor.
 * Subclasses decide how each key is derived by supplying the two key-info methods that
 * deriveSessionKeys reads.
 */
package app.pace;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.agreement.DHBasicAgreement;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.BigIntegers;

import kdf.KeyDerivation;

import card.apdu.EncodedDate;

import pace.Secret;
import pace.SecretImpl;

import app.securechannel.SecureMessagingKeys;
import app.securechannel.SessionKeys;

import logging.Logger2;
import logging.Loggers;

import java.math.BigInteger;

public abstract class KeyAgreement {
   private static final Logger2 LOG = Loggers.getLogger(KeyAgreement.class);
   protected final Secret secret;
   protected final KeyDerivation derivation;

   protected KeyAgreement(AsymmetricKeyParameter privateKey, AsymmetricKeyParameter publicKey) {
      // secretLength is evaluated first, so a private key of neither type fails there before any
      // agreement. Whether the two keys belong to the same family is checked next, in
      // calculateSharedSecret. Both run before subclass constructors, and neither reads subclass
      // state.
      this.secret = SecretImpl.of(BigIntegers.asUnsignedByteArray(secretLength(privateKey), this.calculateSharedSecret(privateKey, publicKey)));
      this.derivation = new KeyDerivation();
   }

   /**
    * The shared secret keeps the full field length, leading zero bytes included.
    */
   private static int secretLength(AsymmetricKeyParameter key) {
      if (key instanceof ECPrivateKeyParameters) {
         // Rounds the field size up to whole bytes: a 256-bit field gives (256+7)/8 = 32, and a
         // 521-bit field gives 66.
         return (((ECPrivateKeyParameters) key).getParameters().getCurve().getFieldSize() + 7) / 8;
      }
      if (key instanceof DHPrivateKeyParameters) {
         // Applies the same rounding to the DH modulus, so a 2048-bit p gives 256 bytes.
         return (((DHPrivateKeyParameters) key).getParameters().getP().bitLength() + 7) / 8;
      }
      throw new IllegalArgumentException("Invalid key type");
   }

   private BigInteger calculateSharedSecret(AsymmetricKeyParameter privateKey, AsymmetricKeyParameter publicKey) {
      // Both keys must come from the same family; an EC private key paired with a DH public key,
      // or the reverse, falls through to the exception.
      if (privateKey instanceof ECPrivateKeyParameters && publicKey instanceof ECPublicKeyParameters) {
         LOG.info("Calculating shared secret EC");
         BasicAgreement ecAgreement = new ECDHBasicAgreement();
         // ECDH reads the cofactor from the key parameters, so both keys pass through
         // normalization before use.
         ecAgreement.init(this.normalizePrivateKey((ECPrivateKeyParameters)privateKey));
         return ecAgreement.calculateAgreement(this.normalizePublicKey((ECPublicKeyParameters)publicKey));
      } else if (privateKey instanceof DHPrivateKeyParameters && publicKey instanceof DHPublicKeyParameters) {
         LOG.info("Calculating shared secret DH");
         BasicAgreement dhAgreement = new DHBasicAgreement();
         dhAgreement.init(privateKey);
         // Plain Diffie-Hellman: the secret depends only on the two keys.
         return dhAgreement.calculateAgreement((DHPublicKeyParameters)publicKey);
      } else {
         throw new IllegalArgumentException("Invalid key type");
      }
   }

   // Domain parameters without a cofactor get a cofactor of one.
   private ECPrivateKeyParameters normalizePrivateKey(ECPrivateKeyParameters key) {
      if (key.getParameters().getH() == null) {
         ECDomainParameters domain = key.getParameters();
         return new ECPrivateKeyParameters(key.getD(), new ECDomainParameters(domain.getCurve(), domain.getG(), domain.getN(), BigInteger.ONE, domain.getSeed()));
      } else {
         return key;
      }
   }

   /**
    * Applies the same cofactor substitution as for the private key, keeping the curve, base point,
    * order and seed.
    */
   private ECPublicKeyParameters normalizePublicKey(ECPublicKeyParameters key) {
      if (key.getParameters().getH() == null) {
         ECDomainParameters domain = key.getParameters();
         return new ECPublicKeyParameters(key.getQ(), new ECDomainParameters(domain.getCurve(), domain.getG(), domain.getN(), BigInteger.ONE, domain.getSeed()));
      } else {
         return key;
      }
   }

   public SessionKeys deriveSessionKeys() {
      // Each call derives both keys anew from the stored secret through the subclass's key-info
      // methods, then wraps their raw bytes as key parameters.
      return SecureMessagingKeys.newBuilder().withKEnc(new KeyParameter(this.getEncryptionKeyInfo().getBytes())).withKMac(new KeyParameter(this.getMacKeyInfo().getBytes())).build();
   }

   abstract EncodedDate getEncryptionKeyInfo();

   abstract EncodedDate getMacKeyInfo();
}
