/*
 * Builds the encrypted-nonce GENERAL AUTHENTICATE command: it sends an empty ExtensionList and,
 * once wrapStep has accepted the status word, decodes the reply's first element as a
 * ZeroTaggedBlock.
 */
package auth;

import nfc.card.Asn1Utils;
import nfc.card.CommandApduBuilder;

import agentPanel.AgentException;
import card.apdu.CommandApdu;
import card.apdu.DataField;

import app.auth.asn1.ZeroTaggedBlock;
import app.auth.cvc.ExtensionList;

import org.bouncycastle.asn1.ASN1EncodableVector;

import lombok.SneakyThrows;

import java.io.IOException;

abstract class EncryptedNonceStep extends ApduChain {

    @SneakyThrows
    static CommandApdu build() {
        // The request carries no fields, only an empty ExtensionList encoding.
        byte[] arg = new ExtensionList(new ASN1EncodableVector()).toASN1Primitive().getEncoded();
        return ApduChain.prepareGeneralAuthenticate(new CommandApduBuilder())
            .setData(DataField.of(arg))
            .setResponseFormat(ApduChain.wrapStep(response -> {
                try {
                    return ZeroTaggedBlock.parse(ExtensionList.parse(Asn1Utils.parseTaggedObject(response)).toVector().get(0).toASN1Primitive());
                } catch (IOException e) {
                    // Parse failures are rethrown as AgentException naming this step, with the
                    // IOException as cause.
                    throw new AgentException("Failed to proceed with step Encrypted Nonce", e);
                }
            })).build();
    }
}
