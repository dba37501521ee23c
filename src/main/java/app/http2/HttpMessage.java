package app.http2;

/**
 * A generic HTTP message.
 * Holds the headers and parameters of an HTTP message.
 *
 *
 */
public
interface HttpMessage {

  /**
   * Returns the protocol version this message is compatible with.
   */
  org.apache.http.ProtocolVersion
  getProtocolVersion();

  /**
   * Returns an iterator of all the headers.
   *
   * @return Iterator that returns Header objects
   */
  HeaderIterator
  getHeaderIterator();

  /**
   * Returns all the headers with a specified name
   * of this message.
   *
   * @param name     the name of the headers to return.
   *
   * @return the headers whose name property equals <code>name</code>.
   */
  Header[]
  getHeaders(String name);

  /**
   * Marked deprecated, so callers get a compiler warning. Implementations must still provide it,
   * because it remains part of the interface.
   */
  @Deprecated
  org.apache.http.params.HttpParams
  getParams();

  /**
   * Adds a header to this message.
   *
   * @param header the header to append.
   */
  void
  addHeader(final Header header);

  /**
   * Sets a header with the given name and value.
   *
   * @param name  the header name.
   * @param value the header value.
   */
  void
  setHeader(final String name, final String value);

  /**
   * Overwrites all the headers in the message.
   *
   * @param headers the array of headers to set.
   */
  void
  setHeaders(Header[] headers);

  /**
   * Removes all headers with a certain name of this message.
   *
   * @param name  the name of the headers to remove.
   */
  void
  removeHeaders(String name);

  /**
   * Checks if a certain header is present in this message.
   *
   * @param name  the header name to check for.
   *
   * @return  true if at least one header with the name is
   *          present, false otherwise.
   */
  boolean
  containsHeader(String name);

  /**
   * Returns the first header with a specified name of this message.
   *
   * @param name the name of the header to return.
   *
   * @return the first header whose name matches <code>name</code>
   */
  Header
  getFirstHeader(String name);


} // interface HttpMessage
