package agentPanel;

import card.apdu.CardConnectionException;

/**
 * The card does not offer the technology or application that is needed.
 */
public class CardTechnologyException extends CardConnectionException {
    public CardTechnologyException(String message) {
        super(message);
    }

    public CardTechnologyException(String message, Throwable cause) {
        super(message, cause);
    }
}
