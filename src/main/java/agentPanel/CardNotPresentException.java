/*
 * Signals, with no message and no cause, that no card was presented.
 */
package agentPanel;

import card.apdu.CardConnectionException;

/**
 * No card was presented.
 */
public class CardNotPresentException extends CardConnectionException {
    public CardNotPresentException() {
        super();
    }
}
