package agentPanel;

import card.apdu.CardConnectionException;

/**
 * The process was aborted while it waited for the card.
 */
public class ProcessAbortedException extends CardConnectionException {
    public ProcessAbortedException() {
        super();
    }
}
