/*
 * Marks a deactivated card; runCardLostLoop reports it, reconnects and retries the action.
 */
package app.card2;

import card.apdu.CardConnectionException;

public class CardDeactivatedException extends CardConnectionException {
}
