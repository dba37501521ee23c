package app.http2;

/**
 * Signals HTTP processing exception.
 *
 */
public abstract class HttpException extends Exception {
  /**
   * Creates a new HttpException with the specified detail message.
   */
  public HttpException(final String message) {
    // Control characters become [0xNN] text. The message must not be null, because sanitize reads
    // its characters.
    super(sanitize(message));
  }

  /**
   * Creates a new HttpException with the specified detail message and cause.
   *
   * @param message the exception detail message
   * @param cause   the {@code Throwable} that caused this exception
   */
  public HttpException(final String message, final Throwable cause) {
    super(sanitize(message));
    initCause(cause);
  }

  /**
   * Sanitizes the given string replacing ASCII control codes (0-31) with their
   * hexadecimal code in the form {@code [0xNN]}.
   *
   * @param str input string.
   * @return sanitized string.
   */
  static String sanitize(final String str) {
    // A null string throws NullPointerException here.
    final char[] chars = str.toCharArray();
    int j = 0;
    // The first pass stops at the first control character. With none found, the original string is
    // returned without copying.
    for (; j < chars.length; j++) {
      final char c = chars[j];
      if (c < 0x20) {
        break;
      }
    }
    if (j == chars.length) {
      return str;
    }

    // The doubled capacity is only a starting size, since each control character expands to six
    // characters.
    final StringBuilder buf = new StringBuilder(chars.length * 2);
    for (int i = 0; i < chars.length; i++) {
      final char c = chars[i];
      if (c < 0x20) {
        buf.append("[0x");
        final String s = Integer.toHexString(c);
        // Pads to two hex digits: tab (9) becomes [0x09], while 0x1f stays [0x1f].
        if (s.length() == 1) {
          buf.append("0");
        }
        buf.append(s);
        buf.append("]");
      } else {
        buf.append(c);
      }
    }
    return buf.toString();
  }
}
