package agentPanel;

import card.apdu.CardConnectionException;

/**
 * The link to the card is not in a usable state (closed, timed out, failed exchange).
 */
public class CardStateException extends CardConnectionException {
    public CardStateException(String message) {
        super(message);
    }

    public CardStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
