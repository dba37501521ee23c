/*
 * Applies the shared key-agreement steps to PACE, deriving the session keys from the secret with
 * the chosen cipher suite.
 */
package app.pace;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

import card.apdu.EncodedDate;

public final class PaceKeyAgreement extends KeyAgreement {
   final PaceCipherSuite cipherSuite;

   public PaceKeyAgreement(AsymmetricKeyParameter privateKey, AsymmetricKeyParameter publicKey, PaceCipherSuite cipherSuite) {
      super(privateKey, publicKey);
      this.cipherSuite = cipherSuite;
   }

   @Override
   EncodedDate getEncryptionKeyInfo() {
      // The counter, 1 here and 2 for the MAC key, is the only input that differs, so the two keys
      // come from separate derivations of one secret.
      return this.derivation.deriveKey(this.secret, 1, this.cipherSuite);
   }

   @Override
   EncodedDate getMacKeyInfo() {
      return this.derivation.deriveKey(this.secret, 2, this.cipherSuite);
   }
}
