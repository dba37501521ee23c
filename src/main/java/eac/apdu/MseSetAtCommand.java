/*
 * Writes the mechanism reference, then the CA parameter id if present, back to back into one data
 * field. That field is wrapped in a plain-mode MSE Set AT APDU. The attached response handler
 * returns null on success and throws UnexpectedStatusException for any other status word.
 */
package eac.apdu;

import card.apdu.DataField;
import card.apdu.CommandApdu;
import card.apdu.SecureMessagingMode;

import app.auth.cvc.OidTaggedObject;

import java.util.Optional;

import nfc.card.ApduInstruction;
import nfc.card.CommandApduBuilder;
import nfc.card.UnexpectedStatusException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class MseSetAtCommand {
    static CommandApdu buildCommand(OidTaggedObject cryptographicMechanismReference, Optional caParameterId) throws IOException {
        // 32 is only the initial capacity; the stream grows as the objects are written.
        ByteArrayOutputStream valueField = new ByteArrayOutputStream(32);
        ASN1OutputStream as = ASN1OutputStream.create(valueField);
        as.writeObject(cryptographicMechanismReference);
        // The reference is always written first; the id, when present, follows directly after it
        // in the same buffer.
        if (caParameterId.isPresent()) {
            as.writeObject((ASN1Encodable) caParameterId.get());
        }

        return new CommandApduBuilder()
                .setInstruction(ApduInstruction.CA_MSE_SET_AT)
                .setChannel(SecureMessagingMode.PLAIN)
                .setData(DataField.of(valueField.toByteArray()))
                .setResponseFormat(response -> {
                    // -28672 is the status word 0x9000
                    if (response.getStatusWord() == -28672) {
                        // A successful response carries no result object, so the handler yields
                        // null.
                        return null;
                    }
                    throw new UnexpectedStatusException(response.getStatusWord());
                }).build();
    }
}
