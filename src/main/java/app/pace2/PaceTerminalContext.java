package app.pace2;

import app.auth.asn1.PasswordType;
import card.apdu.CommandProcessor;
import pace.Secret;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The terminal's side of one PACE run: the link to the card, the password and its type, the
 * CHAT to ask for, and the accepted PACE protocols and domain parameters.
 */
public final class PaceTerminalContext extends TerminalContext {
    private final CommandProcessor transceiver;
    private final Secret password;
    private final PasswordType passwordType;
    private final Optional chat;
    private final Map curves;
    private final List paceOids;
    private final boolean fallbackAllowed;
    private final SecureRandom random = new SecureRandom();

    /**
     * @param chat            the CHAT (an ASN.1 object) sent with MSE:Set AT, or empty
     * @param curves          PACE parameter id to X9ECParameters
     * @param paceOids        the PACE protocol OIDs that are accepted
     * @param fallbackAllowed the PIN may be used with one try left (after a PACE with the CAN)
     */
    public PaceTerminalContext(CommandProcessor transceiver, Secret password, PasswordType passwordType, Optional chat,
                               Map curves, List paceOids, boolean fallbackAllowed) {
        this.transceiver = transceiver;
        this.password = password;
        this.passwordType = passwordType;
        this.chat = chat;
        this.curves = curves;
        this.paceOids = paceOids;
        this.fallbackAllowed = fallbackAllowed;
    }

    @Override
    CommandProcessor getTransceiver() {
        return transceiver;
    }

    @Override
    Optional getKeyStore() {
        return chat;
    }

    @Override
    Map getParameterMap() {
        return curves;
    }

    @Override
    List getAuthorizations() {
        return paceOids;
    }

    @Override
    Secret getChannel() {
        return password;
    }

    @Override
    SecureRandom getRandom() {
        return random;
    }

    @Override
    PasswordType getKeyReference() {
        return passwordType;
    }

    @Override
    boolean isFallbackAllowed() {
        return fallbackAllowed;
    }
}
