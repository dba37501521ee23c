/*
 * Runs the PACE key agreement step: it generates an ephemeral EC key pair on the mapped domain
 * parameters, sends the public key to the card and receives the card's ephemeral public key. The
 * pair and the card key are kept in a KeyAgreementResult that shares the mapping stage's
 * TerminalContext. The card key is also written to the session store for the later PaceResult.
 */
package app.pace2;

import card.apdu.DataProcessException;
import card.apdu.CommandApdu;
import card.apdu.DataField;
import card.apdu.CommandProcessor;
import auth.InvalidSecretException;
import app.pace.EcKeyPairGenerator;
import auth.KeyAgreementBuilder;
import auth.age.EncodedPublicKey;
import app.auth.asn1.ProtocolInfo;
import logging.Logger2;
import logging.Loggers;
import pace.PaceException;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import lombok.AccessLevel;
import lombok.Getter;

import java.io.IOException;
import java.util.Objects;

public class TerminalKeyAgreement {

    @Getter(AccessLevel.PACKAGE)
    public static final class KeyAgreementResult extends ContextHolder {

        /**
         * keyPair and cardPublicKey stay null until agree calls the store methods after the card
         * replies.
         */
        private AsymmetricCipherKeyPair keyPair;

        private ECPublicKeyParameters cardPublicKey;
        private final ProtocolInfo paceParameters;

        private KeyAgreementResult(GenericMapping.MappingResult input) {
            super(input.getContext());

            this.paceParameters = input.getPaceParameters();
        }

        /**
         * Besides keeping the key, writes its uncompressed point encoding, from getEncoded(false),
         * into the session store as IdPicc.
         */
        void storeCardPublicKey(ECPublicKeyParameters cardPublicKey) {
            this.cardPublicKey = cardPublicKey;
            getContext().getSessionStore()
                    .setIdPicc(new EncodedPublicKey(DataField.of(cardPublicKey.getQ().getEncoded(false))));
        }

        void storeKeyPair(AsymmetricCipherKeyPair keyPair) {
            this.keyPair = keyPair;
        }

        CommandProcessor getCardChannel() {
            return getContext().getTransceiver();
        }

    }

    private static final Logger2 log = Loggers.getLogger(TerminalKeyAgreement.class);

    public KeyAgreementResult agree(GenericMapping.MappingResult input)
            throws PaceException, InvalidSecretException {
        var parameters = input.getDomainParameters();

        log.info("Generate terminal random Key pair on ephemeral domain parameters");
        var keyPair = new EcKeyPairGenerator(parameters, input.getRandom())
                .generateKeyPair();

        try {
            log.info("Build key agreement APDU");
            CommandApdu command = new KeyAgreementBuilder()
                    .setEphemeralPublicKey((ECPublicKeyParameters) keyPair.getPublic())
                    .build();

            log.info("Retrieve EphemeralPublicKey from card");
            var cardKey = (ECPublicKeyParameters) input.getTransceiver().process(command);
            log.info("Compare ephemeral Public Keys");
            // A card key whose point equals the terminal's own is rejected; the check comes before
            // the result is built, so nothing reaches the session store in that case.
            if (Objects.equals(cardKey.getQ(), ((ECPublicKeyParameters) keyPair.getPublic()).getQ())) {
                throw new PaceException("Same public keys for terminal and card");
            }
            var result = new KeyAgreementResult(input);
            result.storeCardPublicKey(cardKey);
            result.storeKeyPair(keyPair);
            return result;
        } catch (InvalidSecretException errorResult) {
            throw errorResult;
        } catch (DataProcessException e) {
            throw new PaceException("Error during key Agreement", e);
        }
    }

}
