/*
 * Checked exception that execute throws when a callback finishes without a result value.
 */
package app.card;

public class CallbackException extends Exception {

  public CallbackException(String message) {
    super(message);
  }
}
