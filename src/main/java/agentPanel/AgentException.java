package agentPanel;

import card.apdu.DataProcessException;

/**
 * A step of the card protocol failed while its response was processed.
 */
public class AgentException extends DataProcessException {
    public AgentException(String message) {
        super(message);
    }

    public AgentException(String message, Throwable cause) {
        super(message, cause);
    }
}
