package agentPanel;

import card.apdu.CardConnectionException;

/**
 * The presented card is not an eID card.
 */
public class NotEidCardException extends CardConnectionException {
    public NotEidCardException() {
        super();
    }
}
