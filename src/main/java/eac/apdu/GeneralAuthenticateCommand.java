/*
 * Builds the General Authenticate APDU: the ephemeral public key is wrapped in an ExtensionList
 * and sent in plain mode with extended length. The response handler attached to the APDU checks
 * the status word first. It then parses the tagged response body into an ExtensionList. Its two
 * entries become the nonce and authentication token of a GeneralAuthenticationResult. Failures
 * surface as UnexpectedStatusException or CardProtocolException.
 */
package eac.apdu;

import agentPanel.CardProtocolException;
import card.apdu.CommandApdu;
import card.apdu.DataField;
import card.apdu.SecureMessagingMode;

import app.auth.cvc.ExtensionList;

import nfc.card.ApduInstruction;
import nfc.card.Asn1Utils;
import nfc.card.CommandApduBuilder;
import nfc.card.UnexpectedStatusException;

import passport.security.DataGroup1;
import passport.security.DataGroup2;
import passport.security.EncodedPublicKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;

import java.io.IOException;

import lombok.SneakyThrows;

abstract class GeneralAuthenticateCommand {
    @SneakyThrows
    static CommandApdu buildCommand(EncodedPublicKey ephemeralPublicKey) {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(ephemeralPublicKey.toASN1Primitive());
        ASN1Encodable data = new ExtensionList(vector);
        // The data field is the ASN.1 encoding of the one-element ExtensionList; the lambda given
        // to setResponseFormat maps the card's response to the result.
        return new CommandApduBuilder()
                .setInstruction(ApduInstruction.GENERAL_AUTHENTICATE)
                .setChannel(SecureMessagingMode.PLAIN)
                .enableExtendedLength()
                .setExpectedLength((short) -1)
                .setData(DataField.of(data.toASN1Primitive().getEncoded()))
                .setResponseFormat(response -> {
                    // -28672 is the status word 0x9000
                    if (response.getStatusWord() != -28672) {
                        // Any status other than success stops here, before the response body is
                        // touched.
                        throw new UnexpectedStatusException(response.getStatusWord());
                    }

                    try {
                        ExtensionList dynamicAuthenticationObject = ExtensionList.parse(Asn1Utils.parseTaggedObject(response));

                        // Assert valid response message structure
                        ASN1EncodableVector extensionListVector = dynamicAuthenticationObject.toVector();
                        // Exactly two entries are accepted, index 0 as nonce and index 1 as token,
                        // so a body with one or three entries fails instead of being misread.
                        if (extensionListVector.size() != 2) {
                            throw new CardProtocolException("Empty dynamic authentication data object or incorrect number of objects");
                        }

                        return GeneralAuthenticationResult.builder()
                                .setNonce(DataGroup1.fromPrimitive(extensionListVector.get(0).toASN1Primitive()))
                                .setAuthenticationToken(DataGroup2.fromPrimitive(extensionListVector.get(1).toASN1Primitive()))
                                .build();
                    } catch (IOException e) {
                        // Parsing IOExceptions are rethrown as CardProtocolException, keeping the
                        // cause.
                        throw new CardProtocolException("Failed to process response apdu data", e);
                    }
                }).build();
    }
}
