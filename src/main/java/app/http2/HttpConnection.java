package app.http2;

import java.io.IOException;

/**
 * Generic HTTP connection.
 *
 *
 */
public
interface HttpConnection extends HttpCloseable {

  /**
   * Receives the next response from the connection.
   *
   * @return the received HTTP response
   */
  HttpResponse
  receiveResponse()
          throws IOException, ProtocolException;

  /**
   * Sends the given request over the connection.
   *
   * @param request the request to send
   */
  void
  sendRequest(final HttpRequest request)
          throws IOException;

  /**
   * Sends a request entity over the connection.
   *
   * @param request the request whose entity to send
   */
  void
  sendEntityRequest(final EntityEnclosingRequest request)
          throws IOException, ProtocolException;

  /**
   * Writes out all pending buffered data over the open connection.
   */
  void
  flush()
          throws IOException;

  /**
   * Handles the given response on the connection.
   *
   * @param response the response
   */
  void
  sendResponse(final HttpResponse response)
          throws IOException, ProtocolException;

  /**
   * Checks if data are available from the connection.
   *
   * @param timeout the time to wait for data
   * @return {@code true} if data are available,
   * {@code false} otherwise
   *
   * @throws IOException in case of an I/O error
   */
  boolean
  isReadyForInput(final int timeout)
          throws IOException;

} // interface HttpConnection
