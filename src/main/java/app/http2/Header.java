package app.http2;

/**
 * Represents an HTTP header field.
 *
 *
 */
public interface Header extends NameValuePair {
  /**
   * Returns an array of header elements.
   */
  HeaderElement[] getElements();
}
