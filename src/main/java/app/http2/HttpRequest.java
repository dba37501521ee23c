package app.http2;

/**
 * An HTTP request.
 *
 *
 */
public interface HttpRequest extends HttpMessage {
  /**
   * Returns the request line of this request.
   */
  RequestLine getRequestLine();
}
