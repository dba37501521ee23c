/*
 * Builds the map-nonce GENERAL AUTHENTICATE command, shaped like the key-agreement step but with
 * EcPublicKeyBlockB: the key is sent inside an ExtensionList and the card's reply, once wrapStep
 * accepts its status, becomes an ECPublicKeyParameters.
 */
package auth;

import nfc.card.Asn1Utils;
import nfc.card.CommandApduBuilder;

import agentPanel.AgentException;
import card.apdu.CommandApdu;
import card.apdu.DataField;

import app.auth.asn1.EcPublicKeyBlockB;
import app.auth.cvc.ExtensionList;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import lombok.SneakyThrows;

import java.io.IOException;

abstract class MapNonceStep extends ApduChain {

    @SneakyThrows
    static CommandApdu create(ECPublicKeyParameters key) {
        ASN1EncodableVector mapNonceVector = new ASN1EncodableVector();
        mapNonceVector.add(EcPublicKeyBlockB.fromPublicKey(key).toASN1Primitive());

        byte[] mapNonce = new ExtensionList(mapNonceVector).toASN1Primitive().getEncoded();
        return ApduChain.prepareGeneralAuthenticate(new CommandApduBuilder())
            .setData(DataField.of(mapNonce))
            .setResponseFormat(
                ApduChain.wrapStep(response -> {
                    try {
                        // Only element 0 of the reply is read, and the point is placed on key's
                        // domain parameters, so the returned key uses the sent key's curve.
                        return EcPublicKeyBlockB.parse(
                            ExtensionList.parse(Asn1Utils.parseTaggedObject(response)).toVector().get(0).toASN1Primitive()).toPublicKeyParameters(key.getParameters());
                    } catch (IOException e) {
                        // IOExceptions surface as AgentException naming Map Nonce.
                        throw new AgentException("Failed to proceed with step Map Nonce", e);
                    }
                })).build();
    }
}
