package app.http2;

import java.io.IOException;

/**
 * Checked exception indicating a parse error.
 *
 */
public class ParseIOException extends IOException {

  /**
   * Creates a ParseIOException with the specified detail message.
   *
   * @param message   parser message that explains the problem in detail
   */
  public ParseIOException(String message) {
    // Control characters in the message are written out as [0xNN] text.
    super(HttpException.sanitize(message));
  }
}
