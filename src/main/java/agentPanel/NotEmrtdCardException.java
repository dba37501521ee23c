package agentPanel;

import card.apdu.CardConnectionException;

/**
 * The presented card is not an eMRTD.
 */
public class NotEmrtdCardException extends CardConnectionException {
    public NotEmrtdCardException() {
        super();
    }
}
