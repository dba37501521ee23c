package transport;

import U4.B_2;
import U4.z_2;
import Z4.f_2;
import app.io2.A_2;
import app.io2.y_2;

/**
 * start, stop and cancel drive the session. The other methods move commands and responses.
 */
public interface ReaderSession {
  void start();

  void stop();

  void cancel();

  void sendCommand(z_2 command);

  long getMaxLength(B_2 response);

  A_2 transmit(B_2 response);

  y_2 sendWithLength(z_2 command, long length);

  B_2.a_2 createResponseBuilder(boolean partial);

  f_2 getConnection();
}
