package agentPanel;

import card.apdu.DataProcessException;

/**
 * The card answered with data that break the protocol.
 */
public class CardProtocolException extends DataProcessException {
    public CardProtocolException(String message) {
        super(message);
    }

    public CardProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
