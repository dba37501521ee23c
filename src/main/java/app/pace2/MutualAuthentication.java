/*
 * Completes the final PACE step. From the key agreement result it derives session keys using the
 * terminal's private key and the card's public key. It then sends the terminal's authentication
 * token to the card and checks the token the card returns. The session keys and two Optionals from
 * the card's response go into the context's shared session store, which MutualAuthResult later
 * builds into a PaceResult. authenticate must run before verifyAuthenticationToken, because it
 * creates the token generator held in the authenticator field.
 */
package app.pace2;

import card.apdu.DataProcessException;
import app.pace2.TerminalKeyAgreement.KeyAgreementResult;
import auth.InvalidSecretException;
import auth.PaceParameters;
import auth.MutualAuthenticationBuilder;
import app.pace.PaceCipherSuite;
import app.pace.PaceKeyAgreement;
import app.securechannel.SessionKeys;
import java.util.Optional;
import logging.Logger2;
import logging.Loggers;
import pace.PaceException;
import pace.PaceResult;
import token.AuthenticationTokenGenerator;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;
import java.util.Objects;

public class MutualAuthentication {

    /**
     * Wraps the same TerminalContext as the key agreement result, so its writes land in the
     * session store that earlier stages already filled.
     */
    public static final class MutualAuthResult extends ContextHolder {

        private MutualAuthResult(KeyAgreementResult keyAgreementResult) {
            super(keyAgreementResult.getContext());
        }

        /**
         * Stores the given Optional as the session store's new CAR value; authenticate passes the
         * card response's PACE parameter id here.
         */
        void applyEncryptionKey(Optional encodedCar) {
            getContext().getSessionStore()
                    .setNewCar(encodedCar);
        }

        /**
         * Stores the given Optional as the session store's old CAR value; authenticate passes the
         * card response's CHAT here.
         */
        void applyMacKey(Optional encodedCar) {
            getContext().getSessionStore()
                    .setOldCar(encodedCar);
        }

        void applySessionKeys(SessionKeys keys) {
            getContext().getSessionStore().setSessionKeys(keys);
        }

        /**
         * Calls build on the shared builder, so the PaceResult reflects every value set on the
         * session store up to this call.
         */
        public PaceResult getSecureMessaging() {
            return getContext().getSessionStore().build();
        }

    }

    private static final Logger2 log = Loggers.getLogger(MutualAuthentication.class);

    /**
     * Replaced on each authenticate call with a generator keyed by K_MAC; it is null until
     * authenticate first reaches that point, and verifyAuthenticationToken depends on it.
     */
    private AuthenticationTokenGenerator authenticator;

    /**
     * The expected card token is computed over the terminal's own ephemeral public key, while the
     * token sent to the card is computed over the card's key. If it differs from the response's
     * mechanism value, authentication aborts with PaceException.
     */
    private void verifyAuthenticationToken(KeyAgreementResult keyAgreementResult, PaceParameters responseParams) throws PaceException {
        log.info("Calculate Card Authentication Token");
        var encodedLocalCar = authenticator
                .generate(keyAgreementResult.getPaceParameters()
                                .getOid(),
                        (ECPublicKeyParameters) keyAgreementResult.getKeyPair().getPublic()
                );

        log.info("Compare Authentication Tokens");
        if (!Objects.equals(encodedLocalCar, responseParams.getMechanism())) {
            throw new PaceException("Invalid Authentication Token from card");
        }
    }

    public MutualAuthResult authenticate(KeyAgreementResult keyAgreementResult)
            throws PaceException, InvalidSecretException {
        var result = new MutualAuthResult(keyAgreementResult);

        log.info("Generate K_ENC and K_MAC");
        var cipherSuiteID = PaceCipherSuite.fromOid(keyAgreementResult.getPaceParameters().getOid());

        var sessionKeys = new PaceKeyAgreement(
                keyAgreementResult.getKeyPair().getPrivate(),
                keyAgreementResult.getCardPublicKey(),
                cipherSuiteID
        ).deriveSessionKeys();
        // Keys are stored before the card exchange, so they remain in the session store even if
        // the exchange below fails.
        result.applySessionKeys(sessionKeys);

        try {
            log.info("Generate Authentication Token");
            authenticator = new AuthenticationTokenGenerator(sessionKeys.getKMac());
            log.info("Transceive Authentication Token");
            PaceParameters responseParams = (PaceParameters) keyAgreementResult.getCardChannel()
                    .process(
                            new MutualAuthenticationBuilder()
                                    .setAuthenticationToken(
                                            authenticator
                                                    .generate(keyAgreementResult.getPaceParameters().getOid(),
                                                            keyAgreementResult.getCardPublicKey()
                                                    )
                                    )
                                    .build()
                    );

            verifyAuthenticationToken(keyAgreementResult, responseParams);

            result.applyEncryptionKey(responseParams.getPaceParameterId());

            result.applyMacKey(responseParams.getChat());

            return result;
        } catch (InvalidSecretException errorResult) {
            throw errorResult;
        } catch (DataProcessException e) {
            throw new PaceException("Error during mutual authentication", e);
        }

    }
}
