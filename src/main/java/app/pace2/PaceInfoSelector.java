/*
 * Chooses the PACE parameters the card supports and checks the state of the secret before key
 * agreement starts. selectPaceInfo filters the security infos read from card access data against
 * the context's authorizations and parameter map. It keeps the chosen ProtocolInfo in a
 * PaceSelectionResult, then sends a command built from it and treats the card's reply as a
 * PinState. The result shares the card access stage's TerminalContext and forwards several of its
 * getters.
 */
package app.pace2;

import card.apdu.DataProcessException;
import card.apdu.CommandApdu;
import card.apdu.CommandProcessor;
import auth.MseSetAtBuilder;
import java.util.Optional;
import app.auth.cvc.CardAccessData;
import logging.Logger2;
import logging.Loggers;
import pace.CardAccessFilter;
import pace.InvalidSecretStateException;
import pace.PaceException;
import pace.PinState;
import pace.Secret;
import app.auth.asn1.PasswordType;
import app.auth.asn1.ProtocolInfo;

import lombok.AccessLevel;
import lombok.Getter;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

public class PaceInfoSelector {

    @Getter(AccessLevel.PACKAGE)
    public static final class PaceSelectionResult extends ContextHolder {

        /**
         * Null until selectPaceInfo stores the chosen ProtocolInfo, which happens before the card
         * is contacted.
         */
        private ProtocolInfo paceParameters;

        private PaceSelectionResult(CardAccessReader.CardAccessResult input) {
            super(input.getContext());
        }

        void storePaceParameters(ProtocolInfo protocolInfo) {
            paceParameters = protocolInfo;
        }

        CommandProcessor getTransceiver() {
            return getContext().getTransceiver();
        }

        Map getParameterMap() {
            return getContext().getParameterMap();
        }

        SecureRandom getRandom() {
            return getContext().getRandom();
        }

        Secret getChannel() {
            return getContext().getChannel();
        }
    }

    private static final Logger2 log = Loggers.getLogger(PaceInfoSelector.class);

    private CommandApdu buildPaceCommand(
            CardAccessData cardAccessData, PasswordType passwordType, Optional cardAccess, ProtocolInfo protocolInfo
    ) throws IOException {
        MseSetAtBuilder builder = new MseSetAtBuilder()
                .setCryptographicMechanismReference(protocolInfo.getOid2());

        // The parameter id is sent only when the card lists more than one security info; with one
        // or none, an empty Optional leaves it out.
        if (cardAccessData.getSecurityInfos().size() > 1) {
            builder.setPaceParameterId(Optional.of(protocolInfo.getVersion()));
        } else {
            builder.setPaceParameterId(Optional.empty());
        }

        // The context's key store Optional is passed as the CHAT, and its key reference as the
        // secret type.
        builder
                .setChat(cardAccess)
                .setSecret(passwordType);

        return builder.build();
    }

    private void checkPinStatus(PinState pinState, boolean validateSecretState)
            throws InvalidSecretStateException {
        // a single remaining try is only accepted when validateSecretState is set
        boolean oneTryAccepted = pinState == PinState.ONE_TRY && validateSecretState;
        // OK and TWO_TRIES always pass. For example, ONE_TRY with fallback off makes
        // oneTryAccepted false and neither equality holds, so InvalidSecretStateException is
        // thrown carrying that state.
        if (pinState != PinState.OK && pinState != PinState.TWO_TRIES && !oneTryAccepted) {
            throw new InvalidSecretStateException(pinState);
        }
    }

    public PaceSelectionResult selectPaceInfo(CardAccessReader.CardAccessResult input)
            throws InvalidSecretStateException, PaceException {
        var result = new PaceSelectionResult(input);

        log.info("Validating PACEInfo");
        var cardAccessData = input.getCardAccessData();
        // If no security info passes the filter, selection stops here with PaceException before
        // any command is sent.
        var protocolInfo = (ProtocolInfo) new CardAccessFilter(
                input.getAuthorizations(),
                input.getParameterMap(),
                cardAccessData.getSecurityInfos()
        ).findPaceInfo().orElseThrow(
                () -> new PaceException("No valid paceinfo in efcardaccess")
        );
        result.storePaceParameters(protocolInfo);

        try {
            log.info("Checking pin");
            // The response is cast to PinState, and isFallbackAllowed decides whether a single
            // remaining try is enough. InvalidSecretStateException escapes unwrapped, while
            // DataProcessException and IOException become PaceException.
            checkPinStatus(
                    (PinState) input.getTransceiver().process(
                            buildPaceCommand(
                                    cardAccessData,
                                    input.getKeyReference(),
                                    input.getKeyStore(),
                                    protocolInfo
                            )
                    ),
                    input.isFallbackAllowed()
            );
            return result;
        } catch (DataProcessException | IOException e) {
            throw new PaceException("Error during pace info selection and secret type validation agreement", e);
        }
    }

}
