/*
 * Encodes the MSE:Set AT data objects and wraps them in a plain command APDU whose response
 * handler maps status words to a PinState. The objects are written one after another into a single
 * buffer, and the encoded bytes become the APDU's data field.
 */
package auth;

import app.auth.asn1.PasswordType;
import app.auth.cvc.OidTaggedObject;
import card.apdu.CommandApdu;
import card.apdu.DataField;
import card.apdu.SecureMessagingMode;
import java.util.Optional;
import nfc.card.ApduInstruction;
import nfc.card.CommandApduBuilder;
import nfc.card.UnexpectedStatusException;
import pace.PinState;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class PaceCommands {
   /**
    * Builds a {@link CommandApdu} wrapping given properties in the BER-TLV and according to ISO7816.
    */
   static CommandApdu buildCommand(OidTaggedObject cryptographicMechanismReference, PasswordType secret, Optional paceParameterId, Optional chat) throws IOException {
      // 32 is only the initial capacity; the buffer grows as needed.
      ByteArrayOutputStream outputBytes = new ByteArrayOutputStream(32);
      ASN1OutputStream asn1Out = ASN1OutputStream.create(outputBytes);
      // Write order is mechanism reference, secret, then the optional parameter id and CHAT; an
      // absent optional writes nothing.
      asn1Out.writeObject(cryptographicMechanismReference);
      asn1Out.writeObject(secret);
      if (paceParameterId.isPresent()) {
         asn1Out.writeObject((ASN1Encodable)paceParameterId.get());
      }

      if (chat.isPresent()) {
         asn1Out.writeObject((ASN1Encodable)chat.get());
      }

      return new CommandApduBuilder()
            .setInstruction(ApduInstruction.PACE_MSE_SET_AT)
            .setChannel(SecureMessagingMode.PLAIN)
            .setData(DataField.of(outputBytes.toByteArray()))
            .setResponseFormat(response -> {
               // The status word is a short, so 0x9000 compares as the negative value -28672.
               short status = response.getStatusWord();
               // -28672 is 0x9000 (success)
               if (status != -28672) {
                  // 0x6283
                  if (status == 25219) {
                     return PinState.DEACTIVATED;
                  }
                  // 0x63C0..0x63C3: remaining retry counter
                  switch (status) {
                     case 25536:
                        return PinState.BLOCKED;
                     case 25537:
                        return PinState.ONE_TRY;
                     case 25538:
                        return PinState.TWO_TRIES;
                     case 25539:
                        // 0x63C3 means three tries remain and falls through to OK, just as 0x9000
                        // does.
                        break;
                     default:
                        // Any other status word ends the exchange with an exception that carries
                        // the status.
                        throw new UnexpectedStatusException(response.getStatusWord());
                  }
               }

               return PinState.OK;
            })
            .build();
   }
}
