/*
 * Supplies the card channel, secret, randomness and parameters shared by all PACE stages, plus one
 * PaceResult builder that the stages fill in turn.
 */
package app.pace2;

import card.apdu.CommandProcessor;
import java.util.Optional;
import pace.PaceResultImpl;
import pace.Secret;
import app.auth.asn1.PasswordType;

import lombok.AccessLevel;
import lombok.Getter;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

@Getter(AccessLevel.PACKAGE)
public abstract class TerminalContext {

    private final PaceResultImpl.PaceResultBuilder sessionStore = PaceResultImpl.builder();

    abstract CommandProcessor getTransceiver();

    abstract Optional getKeyStore();

    abstract Map getParameterMap();

    abstract List getAuthorizations();

    abstract Secret getChannel();

    abstract SecureRandom getRandom();

    abstract PasswordType getKeyReference();

    /**
     * Defaults to false, so PaceInfoSelector rejects ONE_TRY unless a subclass overrides this.
     */
    boolean isFallbackAllowed() {
        return false;
    }
}
