package app.http2;

/**
 * Represents the version for the HTTP protocol.
 * This class defines the versions for HTTP and builds a protocol version.
 *
 */
public final class HttpVersion extends org.apache.http.ProtocolVersion {

  /**
   * The HTTP protocol name.
   */
  public static final String HTTP = "HTTP";

  /**
   * The HTTP/0.9 protocol.
   */
  public static final HttpVersion HTTP_0_9 = new HttpVersion(0, 9);

  /**
   * The HTTP/1.0 protocol.
   */
  public static final HttpVersion HTTP_1_0 = new HttpVersion(1, 0);

  /**
   * The HTTP/1.1 protocol.
   */
  public static final HttpVersion HTTP_1_1 = new HttpVersion(1, 1);

  /**
   * The protocol name is always "HTTP"; only major and minor vary.
   */
  public HttpVersion(final int major, final int minor) {
    super(HTTP, major, minor);
  }

  @Override
  public org.apache.http.ProtocolVersion forVersion(int major, int minor) {
    // A matching version returns this. The versions 0.9, 1.0 and 1.1 reuse the shared constants,
    // and any other pair, such as 2.0, gets a new instance on every call.
    if (major == this.major && minor == this.minor)
      return this;

    if (major == 1) {
      if (minor == 0) {
        return HTTP_1_0;
      } else if (minor == 1) {
        return HTTP_1_1;
      }
    }

    if (major == 0 && minor == 9) {
      return HTTP_0_9;
    }
    return new HttpVersion(major, minor);
  }
}
