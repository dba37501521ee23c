/*
 * Connection session contract using OkHttp requests and responses and Okio streams: start, stop or
 * cancel it, send commands and stream bodies.
 */
package transport;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okio.Sink;
import okio.Source;

public interface ReaderSession {
  void start();

  void stop();

  void cancel();

  void sendCommand(Request command);

  long getMaxLength(Response response);

  Source transmit(Response response);

  Sink sendWithLength(Request command, long length);

  Response.Builder createResponseBuilder(boolean partial);

  RealConnection getConnection();
}
