/*
 * Checked exception for PACE failures, with optional underlying cause.
 */
package pace;

public class PaceException extends Exception {
  public PaceException(String message) {
    super(message);
  }

  public PaceException(String message, Throwable cause) {
    super(message, cause);
  }
}
