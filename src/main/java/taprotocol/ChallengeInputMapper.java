package taprotocol;

import ta.auth.TAContextSource;
import ta.auth.TerminalAuthException;

/**
 * Checks that the context holds what terminal authentication needs before the challenge is asked.
 */
public class ChallengeInputMapper {
    public TAContextSource map(TAContextSource source) throws TerminalAuthException {
        if (source.getCard() == null || source.getTerminalCertificate() == null) {
            throw new TerminalAuthException("Terminal authentication needs a card channel and a terminal certificate");
        }
        return source;
    }
}
