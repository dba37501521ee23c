/*
 * Builds the mutual-authentication GENERAL AUTHENTICATE command from an authentication token and
 * turns the card's reply into a MutualAuthenticationResult. The reply's ExtensionList must hold
 * the token at position 0; positions 1 and 2, when present, must carry tags 0x07 and 0x08 and are
 * read as octet strings.
 */
package auth;

import nfc.card.Asn1Utils;
import nfc.card.CommandApduBuilder;

import agentPanel.AgentException;
import card.apdu.CommandApdu;
import card.apdu.DataField;
import card.apdu.SecureMessagingMode;

import app.auth.asn1.EncodedBlock;
import app.auth.cvc.ExtensionList;

import java.util.Optional;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1TaggedObject;

import lombok.SneakyThrows;

import java.io.IOException;

abstract class MutualAuthenticationStep extends ApduChain {

    @SneakyThrows
    static CommandApdu create(EncodedBlock authToken) {
        ASN1EncodableVector authVector = new ASN1EncodableVector();
        authVector.add(authToken.toASN1Primitive());

        byte[] authData = new ExtensionList(authVector).toASN1Primitive().getEncoded();
        // Unlike the other steps, this one also calls setChannel with PLAIN after the shared setup
        // has set PLAIN_CHAINING.
        return ApduChain.prepareGeneralAuthenticate(new CommandApduBuilder())
            .setChannel(SecureMessagingMode.PLAIN)
            .setData(DataField.of(authData))
            .setResponseFormat(
                ApduChain.wrapStep(response -> {
                    try {
                        ASN1EncodableVector responseVector = ExtensionList.parse(Asn1Utils.parseTaggedObject(response)).toVector();

                        // Guards get(0) below: an empty list is reported as AgentException instead
                        // of failing on the index.
                        if (responseVector.size() <= 0) {
                            throw new AgentException("Empty dynamic authentication data object");
                        }

                        // Absent optional fields come back as Optional.empty(), so all three
                        // builder fields are always set.
                        return MutualAuthenticationResult.builder()
                            .setAuthenticationToken(EncodedBlock.parse(responseVector.get(0).toASN1Primitive()))
                            .setFirstReference(parseOptionalField(responseVector, 1, 0x07))
                            .setSecondReference(parseOptionalField(responseVector, 2, 0x08)).build();
                    } catch (IOException e) {
                        throw new AgentException("Failed to proceed with step Mutual Authentication", e);
                    }
                })).build();
    }

    private static Optional parseOptionalField(ASN1EncodableVector vector, int index, int tagNo) throws IOException {
        // Presence is decided by position only: a 2-element vector gives index 1 a value and index
        // 2 Optional.empty(); a present element with another tag fails with an IOException, later
        // wrapped in AgentException, rather than being skipped.
        if (vector.size() >= index + 1) {
            ASN1TaggedObject optField = ASN1TaggedObject.getInstance(vector.get(index).toASN1Primitive());
            if (optField.getTagNo() == tagNo) {
                // The content is read as an implicitly tagged universal OCTET STRING (tag 4), and
                // its bytes are wrapped in a DataField.
                return Optional.of(DataField.of(ASN1OctetString.getInstance(optField.getBaseUniversal(false, 4)).getOctets()));
            } else {
                throw new IOException("Invalid tag");
            }
        } else {
            return Optional.empty();
        }
    }
}
