/*
 * Connection exception for card resets; its constructors pass the message and cause straight
 * through.
 */
package card.apdu;

public class CardResetException extends CardConnectionException {

    public CardResetException(String message) {
        super(message);
    }

    public CardResetException(String message, Throwable cause) {
        super(message, cause);
    }
}
