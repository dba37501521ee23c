package app.http2;

/**
 * One element of an HTTP {@link Header Header} value.
 *
 */
public interface HeaderElement {
  /**
   * Returns header element name.
   */
  String getName();

  /**
   * Returns header element value.
   */
  String getValue();

  /**
   * Returns an array of name-value pairs.
   *
   * @return parameter array
   */
  NameValuePair[] getParameters();
}
