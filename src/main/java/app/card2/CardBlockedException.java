/*
 * Marks a blocked card; runCardLostLoop reports it, reconnects and retries the action.
 */
package app.card2;

import card.apdu.CardConnectionException;

public class CardBlockedException extends CardConnectionException {
}
