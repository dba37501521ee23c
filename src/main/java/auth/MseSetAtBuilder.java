/*
 * Collects the four inputs of an MSE:Set AT command and then builds the APDU. Each setter first
 * rejects a second call for the same attribute, then rejects null, stores the value and clears
 * that attribute's bit in missingFlags. build refuses to run until all four bits are clear, then
 * hands the values to PaceCommands.buildCommand. The two Optional attributes must still be set
 * explicitly, even when empty, before build succeeds.
 */
package auth;

import app.auth.asn1.PasswordType;
import app.auth.cvc.OidTaggedObject;
import card.apdu.CommandApdu;
import java.util.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MseSetAtBuilder {
   private OidTaggedObject cryptographicMechanismReference;
   private PasswordType secret;
   private Optional paceParameterId;
   private Optional chat;
   // one bit per required attribute; a bit is cleared once the attribute is set
   private long missingFlags = 15L;

   /**
    * Bit layout of missingFlags: 1 is the mechanism reference, 2 the secret, 4 the PACE parameter
    * id and 8 the CHAT; a zero bit means the attribute has been set.
    */
   private final boolean isCryptographicMechanismReferenceSet() {
      return (this.missingFlags & 1L) == 0L;
   }

   private final boolean isSecretSet() {
      return (this.missingFlags & 2L) == 0L;
   }

   private final boolean isPaceParameterIdSet() {
      return (this.missingFlags & 4L) == 0L;
   }

   private final boolean isChatSet() {
      return (this.missingFlags & 8L) == 0L;
   }

   /**
    * Throws IllegalStateException when the attribute was already set, so each attribute can be
    * assigned at most once per builder.
    */
   private static void requireUnset(boolean alreadySet, String attributeName) {
      String message;
      if (alreadySet) {
         StringBuilder builder = new StringBuilder();
         builder.append("Builder of mSESetAT is strict, attribute is already set: ");
         builder.append(attributeName);
         message = builder.toString();
         throw new IllegalStateException(message);
      }
   }

   private final void requireComplete() {
      if (this.missingFlags != 0L) {
         throw new IllegalStateException(this.missingAttributesMessage());
      }
   }

   /**
    * Names the missing attributes in a fixed order; for example, after only setSecret the flags
    * are 13 and the message ends with [cryptographicMechanismReference, paceParameterId, chat].
    */
   private final String missingAttributesMessage() {
      List missing = new ArrayList();
      if (!this.isCryptographicMechanismReferenceSet()) {
         missing.add("cryptographicMechanismReference");
      }

      if (!this.isSecretSet()) {
         missing.add("secret");
      }

      if (!this.isPaceParameterIdSet()) {
         missing.add("paceParameterId");
      }

      if (!this.isChatSet()) {
         missing.add("chat");
      }

      StringBuilder message = new StringBuilder();
      message.append("Cannot build mSESetAT, some of required attributes are not set ");
      message.append(missing);
      return message.toString();
   }

   public final MseSetAtBuilder setCryptographicMechanismReference(OidTaggedObject cryptographicMechanismReference) {
      // The duplicate check runs before the null check, so a second call with null reports the
      // duplicate rather than a NullPointerException.
      requireUnset(this.isCryptographicMechanismReferenceSet(), "cryptographicMechanismReference");
      Objects.requireNonNull(cryptographicMechanismReference, "cryptographicMechanismReference");
      this.cryptographicMechanismReference = cryptographicMechanismReference;
      // -2L is ~1L, which clears only bit 1 and leaves the other attributes' bits untouched.
      this.missingFlags &= -2L;
      return this;
   }

   public final MseSetAtBuilder setSecret(PasswordType secret) {
      requireUnset(this.isSecretSet(), "secret");
      Objects.requireNonNull(secret, "secret");
      this.secret = secret;
      this.missingFlags &= -3L;
      return this;
   }

   /**
    * An empty Optional is accepted and counts as set; buildCommand then simply omits this element
    * from the encoding.
    */
   public final MseSetAtBuilder setPaceParameterId(Optional paceParameterId) {
      requireUnset(this.isPaceParameterIdSet(), "paceParameterId");
      Objects.requireNonNull(paceParameterId, "paceParameterId");
      this.paceParameterId = paceParameterId;
      this.missingFlags &= -5L;
      return this;
   }

   public final MseSetAtBuilder setChat(Optional chat) {
      requireUnset(this.isChatSet(), "chat");
      Objects.requireNonNull(chat, "chat");
      this.chat = chat;
      this.missingFlags &= -9L;
      return this;
   }

   /**
    * Any IOException from the ASN.1 encoding in buildCommand propagates to the caller.
    */
   public final CommandApdu build() throws IOException {
      this.requireComplete();
      return PaceCommands.buildCommand(this.cryptographicMechanismReference, this.secret, this.paceParameterId, this.chat);
   }
}
