/*
 * Checked exception for a lost card connection. The no-argument and cause-only constructors supply
 * the fixed message "Card connection lost"; the other two take the caller's message.
 */
package card.apdu;

public class CardConnectionException extends CardException {

    public CardConnectionException() {
        super("Card connection lost");
    }

    public CardConnectionException(String message) {
        super(message);
    }

    public CardConnectionException(Throwable cause) {
        super("Card connection lost", cause);
    }

    public CardConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
