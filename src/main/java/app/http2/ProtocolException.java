package app.http2;

/**
 * A checked exception. Its messages go through the HttpException constructors, which escape
 * control characters as [0xNN].
 */
public class ProtocolException extends HttpException {

  /**
   * Creates a ProtocolException with the specified detail message.
   *
   * @param message The exception detail message
   */
  public ProtocolException(String message) {
    super(message);
  }

  /**
   * Creates a new ProtocolException with the specified detail message and cause.
   *
   * @param message the exception detail message
   * @param cause   the {@code Throwable} that caused this exception
   */
  public ProtocolException(String message, Throwable cause) {
    super(message, cause);
  }
}
