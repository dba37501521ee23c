/*
 * Checked exception for terminal authentication failures, with an optional cause.
 */
package ta.auth;

public class TerminalAuthException extends Exception {
   public TerminalAuthException(String message) {
      super(message);
   }

   public TerminalAuthException(String message, Throwable cause) {
      super(message, cause);
   }
}
