package app.card2;

import agentPanel.CardException;

/**
 * runCardLostLoop catches this, releases the card and retries the action.
 */
public class CardBlockedException extends CardException {
}
