package app.http2;

import java.io.Closeable;
import java.io.IOException;

/**
 * A closeable HTTP resource.
 *
 */
public interface HttpCloseable extends Closeable, AutoCloseable {
  /**
   * @throws IOException Indicates that an I/O error has occurred.
   */
  @Override
  void close() throws IOException;
}
