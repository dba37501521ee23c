package app.card2;

import agentPanel.CardException;

/**
 * runCardLostLoop reports this as deactivated, releases the card and retries.
 */
public class CardDeactivatedException extends CardException {
}
