/*
 * Checked failure of chip authentication, optionally wrapping the underlying card error.
 */
package chipauth;

public class ChipAuthException extends Exception {
    public ChipAuthException(String message) {
        super(message);
    }

    public ChipAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
