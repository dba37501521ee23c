/*
 * Connection exception for transmission failures; its constructors pass the message and cause
 * straight through.
 */
package card.apdu;

public class CardTransmissionException extends CardConnectionException {

    public CardTransmissionException(String message) {
        super(message);
    }

    public CardTransmissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
