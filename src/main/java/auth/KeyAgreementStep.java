/*
 * Builds the key-agreement GENERAL AUTHENTICATE command: the given EC public key goes out as an
 * EcPublicKeyBlockA inside an ExtensionList, and the card's reply, after wrapStep accepts its
 * status, is decoded back into an ECPublicKeyParameters.
 */
package auth;

import nfc.card.CommandApduBuilder;

import agentPanel.AgentException;
import card.apdu.CommandApdu;
import card.apdu.DataField;

import app.auth.asn1.EcPublicKeyBlockA;
import app.auth.cvc.ExtensionList;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import lombok.SneakyThrows;

import nfc.card.Asn1Utils;

import java.io.IOException;

abstract class KeyAgreementStep extends ApduChain {

    @SneakyThrows
    static CommandApdu create(ECPublicKeyParameters key) {
        ASN1EncodableVector innerData = new ASN1EncodableVector();
        // Only this key block goes into the ExtensionList.
        innerData.add(EcPublicKeyBlockA.fromPublicKey(key).toASN1Primitive());

        byte[] create = new ExtensionList(innerData).toASN1Primitive().getEncoded();
        return ApduChain.prepareGeneralAuthenticate(new CommandApduBuilder())
            .setData(DataField.of(create))
            .setResponseFormat(
                ApduChain.wrapStep(response -> {
                    try {
                        // The reply's first element is rebuilt as a public key on the same domain
                        // parameters as the sent key, so both keys share one curve.
                        return EcPublicKeyBlockA.parse(
                            ExtensionList.parse(Asn1Utils.parseTaggedObject(response)).toVector().get(0).toASN1Primitive()).toPublicKeyParameters(key.getParameters());
                    } catch (IOException e) {
                        throw new AgentException("Failed to proceed with step Key Agreement", e);
                    }
                })).build();
    }
}
