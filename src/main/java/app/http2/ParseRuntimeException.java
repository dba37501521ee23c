package app.http2;

/**
 * Unchecked exception indicating a parse error.
 *
 */
public class ParseRuntimeException extends RuntimeException {

  /**
   * Creates a ParseRuntimeException with the specified detail message.
   *
   * @param message   parser message that explains the problem in detail
   */
  public ParseRuntimeException(String message) {
    // The message is kept as given, with no control-character escaping.
    super(message);
  }
}
