/*
 * Asks the card for its challenge and wraps it, with the terminal authentication context, in a
 * Response that the later steps take as input. Response's constructor and getContext are
 * package-private, so only this package creates it or reads the card and certificates from it.
 */
package taprotocol;

import card.apdu.DataField;
import card.apdu.EncodedDate;
import nfc.card.ApduInstruction;
import ta.auth.TAContextSource;
import ta.auth.TerminalAuthException;

/**
 * GET CHALLENGE: the card's 8-byte random r_PICC that the terminal's signature must cover.
 */
public class GetChallengeStep {
    /**
     * Sent as the expected response length and checked again on the answer.
     */
    private static final short CHALLENGE_LENGTH = 8;

    public static final class Response {
        private final TAContextSource context;
        private final EncodedDate challenge;

        Response(TAContextSource context, EncodedDate challenge) {
            this.context = context;
            this.challenge = challenge;
        }

        public EncodedDate getChallenge() {
            return challenge;
        }

        TAContextSource getContext() {
            return context;
        }
    }

    public Response requestChallenge(TAContextSource context) throws TerminalAuthException {
        byte[] challenge = TaCommands.send(context.getCard(), ApduInstruction.GET_CHALLENGE, null, CHALLENGE_LENGTH, "Get challenge");
        // An answer of any other length, such as 4 bytes, is rejected, so a Response always holds
        // exactly 8 bytes.
        if (challenge.length != CHALLENGE_LENGTH) {
            throw new TerminalAuthException("Invalid challenge length " + challenge.length);
        }
        return new Response(context, DataField.of(challenge));
    }
}
