package app.http2;

import java.net.InetAddress;

/**
 * Server-side HTTP connection interface.
 *
 *
 */
public
interface HttpServerConnection extends HttpCloseable {

  /**
   * Address of the local end of this connection.
   */
  InetAddress
  getLocalAddress();

  /**
   * Port number of the local end of this connection.
   */
  int
  getLocalPort();

} // interface HttpServerConnection
