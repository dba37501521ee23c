package agentPanel;

import card.apdu.CardConnectionException;

/**
 * An application of the card could not be selected.
 */
public class ApplicationSelectionException extends CardConnectionException {
    public ApplicationSelectionException(String message) {
        super(message);
    }

    public ApplicationSelectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
