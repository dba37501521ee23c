/*
 * Checked exception for failures while handling data. Both constructors prefix the message with
 * the fixed text "Error occured during data process: ".
 */
package card.apdu;

public class DataProcessException extends CardException {

    public DataProcessException(String message) {
        super(String.format("Error occured during data process: %s", message));
    }

    public DataProcessException(String message, Throwable cause) {
        super(String.format("Error occured during data process: %s", message), cause);
    }
}
