package app.http2;

import java.io.IOException;

/**
 * Signals I/O error in the HTTP protocol processing.
 *
 */
public class ProtocolIOException extends IOException {

  /**
   * Creates an exception with the specified detail message.
   */
  public ProtocolIOException(String message) {
    // Stores the message as given. FormattedProtocolException sanitizes before calling this.
    super(message);
  }
}
