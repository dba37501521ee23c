package app.rallalin;

import de.authada.org.bouncycastle.crypto.Digest;
import de.authada.org.bouncycastle.tls.crypto.TlsCertificate;
import de.authada.org.bouncycastle.tls.crypto.TlsCryptoException;
import de.authada.org.bouncycastle.util.encoders.Hex;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import apdu.EncodedDate;
import apdu.EncodedDateFactory;
import app.auth.asn1.PasswordType;
import app.auth.cvc.CertificateRoleInfo;
import app.auth.cvc.CvcRequest;
import app.card.CallbackException;
import app.rights.AccessRightsCodec;
import app.rights.ImmutableRightsPair;
import app.rights.RightsPair;
import eac.PaosContextView;
import logging.Logger;
import logging.LoggerFactory;
import lombok.SneakyThrows;
import messages.Eac1InputType;
import result.ResultCode;

/**
 * <p>
 * Abstract TrustedChannelUtils class.</p>
 *
 */
public abstract class TrustedChannelUtils {

   /**
    * These result codes go into outgoing messages: OK_RESULT for normal steps and ERROR_RESULT
    * when reporting a failed EAC.
    */
   public static final ResultCode OK_RESULT = new ResultCode("http://www.bsi.bund.de/ecard/api/1.1/resultmajor#ok");
   public static final ResultCode ERROR_RESULT = new ResultCode("http://www.bsi.bund.de/ecard/api/1.1/resultmajor#error",
         "http://www.bsi.bund.de/ecard/api/1.1/resultminor/al/common#unknownError");

   private static final Logger LOGGER = LoggerFactory.getLogger(TrustedChannelUtils.class);

   /**
    * Sets bit 0x10 of byte 4, so the CHAT must have at least five bytes.
    */
   private static EncodedDate withCanBit(EncodedDate chat) {
      byte[] chatData = chat.getBytes();
      chatData[4] |= 0x10;
      return EncodedDateFactory.fromBytes(chatData);
   }

   @SneakyThrows
   public static void verifySecretType(PaosContextView context, CvcRequest cvc) {
      if (context.getConfig().isSecretTypeCheckEnabled()
            && context.getUserSecretType() == PasswordType.CAN != hasCanBit(cvc.getBody().getChat())) {
         throw new PaosException("Invalid secret type for terminal certificate");
      }
   }

   static String randomHex(SecureRandom prng) {

      // 32 random bytes give 64 hex characters.
      byte[] token = new byte[32];
      prng.nextBytes(token);

      return Hex.toHexString(token);

   }

   /**
    * The callback must return an ImmutableRightsPair, and other implementations are rejected.
    * Rights are the union of getFirst and getFirstSet, the CAN bit is added for a CAN secret, and
    * then certificate bits are applied. The result keeps the certificate's OID.
    */
   public static CertificateRoleInfo buildChat(PaosContextView context, CvcRequest cvc)
         throws CallbackException {
      RightsPair chat = context.getCallbackHelper().getChat();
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
      CertificateRoleInfo authRole = cvc.getBody().getChat();
      LOGGER.debug("Adding Role to chat");
      rights = AccessRightsCodec.applyCertificateBits(authRole, rights);
      LOGGER.debug("Result CHAT: {}", Hex.toHexString(rights.getBytes()));
      return new CertificateRoleInfo(authRole.getOid(), rights);
   }

   static EncodedDate effectiveChat(Eac1InputType eac1) {
      // Callers must ensure the optional CHAT is present. Required rights are cleared from it, so
      // optional 0x1F and required 0x03 in one byte give 0x1C. Only the first five bytes are
      // touched.
      EncodedDate effectiveChat = ((CertificateRoleInfo) eac1.optionalChat().get()).getRights();
      if (eac1.requiredChat().isPresent()) {
         byte[] chat = effectiveChat.getBytes();
         byte[] requiredChat = ((CertificateRoleInfo) eac1.requiredChat().get()).getRights().getBytes();
         // drop the rights that are already required
         chat[0] &= ~requiredChat[0];
         chat[1] &= ~requiredChat[1];
         chat[2] &= ~requiredChat[2];
         chat[3] &= ~requiredChat[3];
         chat[4] &= ~requiredChat[4];
         effectiveChat = EncodedDateFactory.fromBytes(chat);
      }
      return effectiveChat;
   }

   public static List getOptionalChat(Eac1InputType eac1, CvcRequest cvc) {
      // There are three cases. Optional rights are limited by the certificate, or there are no
      // optional rights when only required ones are given. When neither is given, all certificate
      // rights become optional.
      if (eac1.optionalChat().isPresent()) {
         LOGGER.debug("Using optional chat from eac1inputtype");
         return AccessRightsCodec.decode(intersectChat(effectiveChat(eac1), cvc.getBody().getChat().getRights()));
      } else if (eac1.requiredChat().isPresent()) {
         return Collections.emptyList();
      } else {
         LOGGER.debug("No optional and no required chat is provided by eac1inputtype, using certificate chat rights as optional");
         return AccessRightsCodec.decode(cvc.getBody().getChat().getRights());
      }
   }

   public static List getRequiredChat(Eac1InputType eac1, CvcRequest cvc) {
      // Required rights are limited to those the certificate grants.
      if (eac1.requiredChat().isPresent()) {
         LOGGER.debug("Using required chat from eac1inputtype");
         EncodedDate requiredChat = ((CertificateRoleInfo) eac1.requiredChat().get()).getRights();
         return AccessRightsCodec.decode(intersectChat(requiredChat, cvc.getBody().getChat().getRights()));
      } else {
         return Collections.emptyList();
      }
   }

   /**
    * Bitwise AND over the length of cvcRights, so 0x3F and 0x0F give 0x0F. effectiveChat must be
    * at least that long, and any extra bytes pass through unchanged.
    */
   static EncodedDate intersectChat(EncodedDate effectiveChat, EncodedDate cvcRights) {
      byte[] requiredAltered = effectiveChat.getBytes();
      byte[] cvcAltered = cvcRights.getBytes();
      for (int i = 0; i < cvcAltered.length; i++) {
         requiredAltered[i] = (byte) (requiredAltered[i] & cvcAltered[i]);
      }

      return EncodedDateFactory.fromBytes(requiredAltered);
   }

   @SneakyThrows
   public static CvcRequest findTerminalCertificate(Iterable<CvcRequest> cvcs) {
      CvcRequest result = null;
      for (CvcRequest cvc : cvcs) {
         if (cvc.getBody().getChat().getRole() == CertificateRoleInfo.Role.TERMINAL) {
            if (result != null) {
               throw new PaosException("More than one Terminal Certificate sent by the eid server");
            }
            result = cvc;
         }
      }
      return result;
   }

   public static EncodedDate digest(Digest digest, EncodedDate target) {
      return hashBytes(digest, target.getBytes());
   }

   public static EncodedDate hashCertificate(Digest digest, TlsCertificate certificate) throws TlsCryptoException {
      return hashBytes(digest, certificate.getEncoded());
   }

   private static EncodedDate hashBytes(Digest digest, byte[] bytes) {
      // The digest instance is reused, so it is reset first to drop any earlier input.
      digest.reset();
      digest.update(bytes, 0, bytes.length);
      byte[] hash = new byte[digest.getDigestSize()];
      digest.doFinal(hash, 0);
      return EncodedDateFactory.fromBytes(hash);
   }

   public static List hashCertificates(Digest digest, Collection certificates) throws TlsCryptoException {
      List result = new ArrayList<>(certificates.size());
      // Every element must be a TlsCertificate, and the result keeps the input's order and size.
      for (TlsCertificate cert : (Collection<TlsCertificate>) certificates) {
         result.add(hashCertificate(digest, cert));
      }
      return result;
   }

   private static boolean hasCanBit(CertificateRoleInfo cvcRole) {
      // Reads bit 0x10 of byte 4, and 16 is the same mask value.
      return (cvcRole.getRights().getBytes()[4] & 0x10) == 16;
   }

}
