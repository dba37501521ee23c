/*
 * Checked exception for card communication failures, a subtype of CardConnectionException so
 * handlers of that type also catch it.
 */
package card.apdu;

public class CardCommunicationException extends CardConnectionException {

    public CardCommunicationException(String message) {
        super(message);
    }

    public CardCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
