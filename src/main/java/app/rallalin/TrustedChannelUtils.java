/*
 * Static helpers for the EAC and trusted-channel steps. They provide shared OK and error result
 * values, random hex identifiers, chat access-rights building and filtering from the server's EAC1
 * input and the terminal certificate, selection of the single terminal certificate, a secret-type
 * check, and hashing with a Bouncy Castle Digest. Chat helpers combine access-rights bytes with
 * per-byte AND or AND-NOT before AccessRightsCodec decodes them into lists.
 */
package app.rallalin;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.auth.asn1.PasswordType;
import app.auth.cvc.CertificateRoleInfo;
import app.auth.cvc.CvcRequest;
import app.card.CallbackException;
import app.rights.AccessRightsCodec;
import app.rights.ImmutableRightsPair;
import app.rights.RightsPair;
import card.apdu.DataField;
import card.apdu.EncodedDate;
import eac.PaosContextView;
import lombok.SneakyThrows;
import messages.Eac1Input;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import result.Result;

/**
 * <p>
 * Abstract TrustedChannelUtils class.</p>
 *
 */
public abstract class TrustedChannelUtils {

   /**
    * OK carries only a result major, while ERROR also carries an unknown-error minor; EacSession
    * attaches these to outgoing messages.
    */
   public static final Result OK_RESULT = new Result("http://www.bsi.bund.de/ecard/api/1.1/resultmajor#ok");
   public static final Result ERROR_RESULT = new Result("http://www.bsi.bund.de/ecard/api/1.1/resultmajor#error",
         "http://www.bsi.bund.de/ecard/api/1.1/resultminor/al/common#unknownError");

   private static final Logger LOGGER = LoggerFactory.getLogger(TrustedChannelUtils.class);

   /**
    * Sets bit 0x10 of byte 4, the same bit hasCanBit tests, so the rights must be at least five
    * bytes long; for example, byte 4 of 0x03 becomes 0x13.
    */
   private static EncodedDate withCanBit(EncodedDate chat) {
      byte[] chatData = chat.getBytes();
      chatData[4] |= 0x10;
      return DataField.of(chatData);
   }

   /**
    * The condition reads as (secret is CAN) != hasCanBit(role). When the check is enabled, it
    * fails both for a CAN user whose certificate lacks the bit and for a non-CAN user whose
    * certificate has it; SneakyThrows lets the checked PaosException escape undeclared.
    */
   @SneakyThrows
   public static void verifySecretType(PaosContextView context, CvcRequest cvc) {
      if (context.getConfig().isSecretTypeCheckEnabled()
            && context.getUserSecretType() == PasswordType.CAN != hasCanBit(cvc.getCertificate().getRole())) {
         throw new PaosException("Invalid secret type for terminal certificate");
      }
   }

   /**
    * Returns 64 lowercase hex characters from 32 bytes of the given generator.
    */
   static String randomHex(SecureRandom prng) {

      byte[] token = new byte[32];
      prng.nextBytes(token);

      return Hex.toHexString(token);

   }

   /**
    * Builds the chat sent to the card from the rights chosen by the callback. The callback must
    * return an ImmutableRightsPair, and both of its sets are merged and encoded. The CAN bit is
    * added for CAN users before the certificate role's bits are applied, and the result is paired
    * with the role's OID.
    */
   public static CertificateRoleInfo buildChat(PaosContextView context, CvcRequest cvc)
         throws CallbackException {
      RightsPair chat = context.getCallbackHelper().getCertificateSerial();
      if (!(chat instanceof ImmutableRightsPair)) {
         throw new CallbackException("Received invalid chat implementation");
      }
      ImmutableRightsPair chatPair = (ImmutableRightsPair) chat;
      LOGGER.debug("Optional Access Rights selected by callback: {}", chatPair.getFirstSet());

      Collection selectedChat = new ArrayList<>(chatPair.getFirst());
      selectedChat.addAll(chatPair.getFirstSet());
      EncodedDate rights = AccessRightsCodec.encode(selectedChat);
      if (context.getUserSecretType() == PasswordType.CAN) {
         LOGGER.debug("Adding CAN bits to access rights");
         rights = withCanBit(rights);
      }
      CertificateRoleInfo authRole = cvc.getCertificate().getRole();
      LOGGER.debug("Adding Role to chat");
      rights = AccessRightsCodec.applyCertificateBits(authRole, rights);
      LOGGER.debug("Result CHAT: {}", Hex.toHexString(rights.getBytes()));
      return new CertificateRoleInfo(authRole.getOid(), rights);
   }

   /**
    * Precondition: the optional chat is present, or get() throws. Required rights are cleared from
    * the first five optional bytes; for example, optional 0x3C with required 0x0C leaves 0x30.
    */
   static EncodedDate effectiveChat(Eac1Input eac1) {
      EncodedDate effectiveChat = ((CertificateRoleInfo) eac1.optionalChat().get()).getAccessRightsBytes();
      if (eac1.requiredChat().isPresent()) {
         byte[] chat = effectiveChat.getBytes();
         byte[] requiredChat = ((CertificateRoleInfo) eac1.requiredChat().get()).getAccessRightsBytes().getBytes();
         // drop the rights that are already required
         chat[0] &= ~requiredChat[0];
         chat[1] &= ~requiredChat[1];
         chat[2] &= ~requiredChat[2];
         chat[3] &= ~requiredChat[3];
         chat[4] &= ~requiredChat[4];
         effectiveChat = DataField.of(chat);
      }
      return effectiveChat;
   }

   /**
    * With an optional chat, offers only rights that are not already required and that the terminal
    * certificate also grants. A required chat alone means nothing is optional, and with neither
    * present every certificate right is optional.
    */
   public static List getOptionalChat(Eac1Input eac1, CvcRequest cvc) {
      if (eac1.optionalChat().isPresent()) {
         LOGGER.debug("Using optional chat from eac1inputtype");
         return AccessRightsCodec.decode(intersectChat(effectiveChat(eac1), cvc.getCertificate().getRole().getAccessRightsBytes()));
      } else if (eac1.requiredChat().isPresent()) {
         return Collections.emptyList();
      } else {
         LOGGER.debug("No optional and no required chat is provided by eac1inputtype, using certificate chat rights as optional");
         return AccessRightsCodec.decode(cvc.getCertificate().getRole().getAccessRightsBytes());
      }
   }

   /**
    * Required rights are limited to those the terminal certificate grants; without a required chat
    * the list is empty.
    */
   public static List getRequiredChat(Eac1Input eac1, CvcRequest cvc) {
      if (eac1.requiredChat().isPresent()) {
         LOGGER.debug("Using required chat from eac1inputtype");
         EncodedDate requiredChat = ((CertificateRoleInfo) eac1.requiredChat().get()).getAccessRightsBytes();
         return AccessRightsCodec.decode(intersectChat(requiredChat, cvc.getCertificate().getRole().getAccessRightsBytes()));
      } else {
         return Collections.emptyList();
      }
   }

   /**
    * ANDs byte by byte over the certificate's length; the first argument must be at least that
    * long, and any extra bytes are kept unchanged. For example, 0x30 & 0x1F gives 0x10.
    */
   static EncodedDate intersectChat(EncodedDate effectiveChat, EncodedDate cvcRights) {
      byte[] requiredAltered = effectiveChat.getBytes();
      byte[] cvcAltered = cvcRights.getBytes();
      for (int i = 0; i < cvcAltered.length; i++) {
         requiredAltered[i] = (byte) (requiredAltered[i] & cvcAltered[i]);
      }

      return DataField.of(requiredAltered);
   }

   /**
    * Exactly one certificate with the TERMINAL role must be present; an empty input or a second
    * terminal certificate throws PaosException through SneakyThrows.
    */
   @SneakyThrows
   public static CvcRequest findTerminalCertificate(Iterable<CvcRequest> cvcs) {
      CvcRequest result = null;
      for (CvcRequest cvc : cvcs) {
         if (cvc.getCertificate().getRole().getRole() == CertificateRoleInfo.Role.TERMINAL) {
            if (result != null) {
               throw new PaosException("More than one Terminal Certificate sent by the eid server");
            }
            result = cvc;
         }
      }
      if (result == null) {
         throw new PaosException("No Terminal Certificate sent by the eid server");
      }
      return result;
   }

   public static EncodedDate digest(Digest digest, EncodedDate target) {
      return hashBytes(digest, target.getBytes());
   }

   public static EncodedDate hashCertificate(Digest digest, TlsCertificate certificate) throws IOException {
      return hashBytes(digest, certificate.getEncoded());
   }

   /**
    * Resets the shared Digest first so state from earlier use does not mix in; the output length
    * comes from the digest, for example 32 bytes for SHA-256.
    */
   private static EncodedDate hashBytes(Digest digest, byte[] bytes) {
      digest.reset();
      digest.update(bytes, 0, bytes.length);
      byte[] hash = new byte[digest.getDigestSize()];
      digest.doFinal(hash, 0);
      return DataField.of(hash);
   }

   /**
    * Results keep the input order; every element must be a TlsCertificate, or the cast in the loop
    * fails.
    */
   public static List hashCertificates(Digest digest, Collection certificates) throws IOException {
      List result = new ArrayList<>(certificates.size());
      for (TlsCertificate cert : (Collection<TlsCertificate>) certificates) {
         result.add(hashCertificate(digest, cert));
      }
      return result;
   }

   /**
    * Comparing with 16 is the same as testing bit 0x10 of byte 4 of the certificate role's access
    * rights.
    */
   private static boolean hasCanBit(CertificateRoleInfo cvcRole) {
      return (cvcRole.getAccessRightsBytes().getBytes()[4] & 0x10) == 16;
   }

}
