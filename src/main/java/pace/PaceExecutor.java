package pace;

import agentPanel.CardVerifier;
import app.auth.asn1.PasswordType;
import app.card.CallbackException;
import app.card.CanHandler;
import app.card2.CardBlockedException;
import app.card2.CardDeactivatedException;
import app.cardaccess.CardWait;
import app.pace2.PaceTerminalContext;
import app.pace3.ChangePinSettings;
import auth.InvalidSecretException;
import card.apdu.CommandProcessor;
import eid.client2.CertificateListener;

import java.io.Closeable;
import java.util.Optional;

import lombok.SneakyThrows;
import x9.Slf4jLogger;
import x9.Slf4jLoggers;

/**
 * Runs PACE on the card that the card source gives: connection checks, then PACE with the
 * user's PIN (or CAN), asking again through the callbacks while the card reports a wrong
 * secret. With one PIN try left the card wants a PACE with the CAN first. A blocked or
 * deactivated PIN ends in CardBlockedException / CardDeactivatedException for the card-lost
 * loop.
 */
public class PaceExecutor {
    private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(PaceExecutor.class);

    private final CardWait cardSource;
    private final CardAccessSupplier chatSupplier;
    private final CanHandler callbacks;
    private final ChangePinSettings settings;
    private final PasswordType secretType;
    private CommandProcessor connection;

    public PaceExecutor(CardWait cardSource, CardAccessSupplier chatSupplier, CanHandler callbacks,
                        ChangePinSettings settings, PasswordType secretType) {
        this.cardSource = cardSource;
        this.chatSupplier = chatSupplier;
        this.callbacks = callbacks;
        this.settings = settings;
        this.secretType = secretType;
    }

    @SneakyThrows
    public PaceResult execute() throws PaceException {
        connection = cardSource.get();
        settings.getConfig().getCardConnectionVerifier()
                .ifPresent(verifier -> ((CardVerifier) verifier).performChecks(connection));
        Optional chat;
        try {
            chat = chatSupplier.get();
        } catch (CallbackException e) {
            throw new PaceException("No access rights for PACE", e);
        }
        Secret secret = secretType == PasswordType.CAN ? callbacks.askForCan() : callbacks.requirePassword();
        boolean fallbackAllowed = false;
        while (true) {
            try {
                var result = (PaceResultImpl) new PaceResultFactory(context(secret, secretType, chat, fallbackAllowed)).read();
                LOG.info("PACE established");
                return result.withCard(connection);
            } catch (InvalidSecretException e) {
                LOG.b("Wrong secret, card state {}", e.getState());
                if (secretType == PasswordType.CAN) {
                    secret = checkUsable(e.getState(), () -> callbacks.canWrong());
                } else if (e.getState() == PinState.ONE_TRY) {
                    resumeWithCan();
                    fallbackAllowed = true;
                    secret = callbacks.wrongPassword(CertificateListener.Limit.ONE);
                } else {
                    secret = checkUsable(e.getState(), () -> callbacks.wrongPassword(CertificateListener.Limit.TWO));
                }
            } catch (InvalidSecretStateException e) {
                if (e.getState() != PinState.ONE_TRY) {
                    checkUsable(e.getState(), () -> null);
                }
                LOG.info("One PIN try left, the card wants the CAN first");
                resumeWithCan();
                fallbackAllowed = true;
            }
        }
    }

    /**
     * The link to the card; it stays open for the later authentication steps, so closing it
     * only drops this executor's hold on it.
     */
    public Closeable getConnection() {
        return () -> connection = null;
    }

    /** PACE with the CAN, asked until it is right; it lets the card take the last PIN try. */
    private void resumeWithCan() throws PaceException, InvalidSecretStateException, CardBlockedException,
            CardDeactivatedException {
        Secret can = callbacks.askForCan();
        while (true) {
            try {
                new PaceResultFactory(context(can, PasswordType.CAN, Optional.empty(), false)).read();
                return;
            } catch (InvalidSecretException e) {
                can = checkUsable(e.getState(), () -> callbacks.canWrong());
            }
        }
    }

    private PaceTerminalContext context(Secret secret, PasswordType type, Optional chat, boolean fallbackAllowed) {
        return new PaceTerminalContext(connection, secret, type, chat, settings.getCurveMapPace(),
                settings.getValidPaceOids(), fallbackAllowed);
    }

    private interface SecretPrompt {
        Secret ask();
    }

    private static Secret checkUsable(PinState state, SecretPrompt prompt) throws CardBlockedException,
            CardDeactivatedException {
        if (state == PinState.BLOCKED) {
            throw new CardBlockedException();
        }
        if (state == PinState.DEACTIVATED) {
            throw new CardDeactivatedException();
        }
        return prompt.ask();
    }
}
