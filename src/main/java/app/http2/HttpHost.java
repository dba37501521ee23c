package app.http2;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Locale;

/**
 * Identity ignores hostname case. A port of -1 means no port, and these constructors never set an
 * address.
 */
public final class HttpHost
        implements Cloneable, Serializable {
  /**
   * The default scheme is "http".
   */
  public static final String DEFAULT_SCHEME_NAME = "http";
  /**
   * The host to use.
   */
  protected final String hostname;
  /**
   * The lowercase host, for {@link #equals} and {@link #hashCode}.
   */
  protected final String lowercaseHostname;
  /**
   * The port to use.
   * Set to -1 if no port was explicitly requested.
   */
  protected final int port;
  /**
   * The scheme (by default "http") to use.
   */
  protected final String schemeName;
  /**
   * The optional address object.
   */
  protected final InetAddress address;

  /**
   * Creates {@code HttpHost} instance with the given scheme, hostname,
   * and port.
   *
   * @param hostname the hostname
   * @param port     the port number, or {@code -1} if not set
   * @param scheme   the name of the scheme.
   *                 {@code null} indicating the default scheme
   */
  public HttpHost(final String hostname, final int port, final String scheme) {
    // The hostname keeps its original case for toHostString and toURI.
    this.hostname = org.apache.http.util.Args.containsNoBlanks(hostname, "Host name");
    Locale locale = Locale.ROOT;
    // Locale.ROOT keeps lowercasing the same on every device locale. This copy feeds equals and
    // hashCode, so "Example.COM" equals "example.com".
    this.lowercaseHostname = hostname.toLowerCase(locale);
    // A null scheme becomes "http". Other schemes are lowercased, so "HTTPS" and "https" compare
    // equal.
    if (scheme != null) {
      this.schemeName = scheme.toLowerCase(locale);
    } else {
      this.schemeName = DEFAULT_SCHEME_NAME;
    }
    // Stored as given; -1 means no port.
    this.port = port;
    // No constructor here sets an address, so equals and hashCode always see null.
    this.address = null;
  }

  /**
   * Creates {@code HttpHost} instance with the default scheme and the given host and port.
   *
   * @param hostname the hostname
   * @param port     the port number, or {@code -1} if not set
   */
  public HttpHost(final String hostname, final int port) {
    this(hostname, port, null);
  }

  /**
   * Creates {@code HttpHost} instance with the default scheme and no port.
   *
   * @param hostname the hostname
   */
  public HttpHost(final String hostname) {
    this(hostname, -1, null);
  }

  /**
   * Returns the host of this HTTP host, followed by the port if set.
   *
   * @return  host
   */
  public String toHostString() {
    if (this.port != -1) {
      // The extra 6 covers ":" plus up to five port digits, for example "host:65535".
      return new StringBuilder(this.hostname.length() + 6)
              .append(this.hostname)
              .append(":")
              .append(Integer.toString(this.port)).toString();
    } else {
      return this.hostname;
    }
  }

  public String toURI() {
    final StringBuilder buffer = new StringBuilder();
    buffer.append(this.schemeName);
    buffer.append("://");
    buffer.append(this.hostname);
    if (this.port != -1) {
      buffer.append(':');
      buffer.append(Integer.toString(this.port));
    }
    return buffer.toString();
  }

  // non-javadoc, see Object.clone
  @Override
  public Object clone() throws CloneNotSupportedException {
    // A shallow copy suffices, because every field is final.
    return super.clone();
  }

  /**
   * Obtains a hash code consistent with {@link #equals equals}.
   */
  @Override
  public int hashCode() {
    // Hashes exactly the fields equals compares, using the lowercase host, so equal hosts always
    // hash alike.
    int hash = org.apache.http.util.LangUtils.hashCode(17, this.lowercaseHostname);
    hash = org.apache.http.util.LangUtils.hashCode(hash, this.port);
    hash = org.apache.http.util.LangUtils.hashCode(hash, this.schemeName);
    return this.address != null ? org.apache.http.util.LangUtils.hashCode(hash, this.address) : hash;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof HttpHost) {
      final HttpHost that = (HttpHost) obj;
      // Uses the lowercase host, and the scheme was already lowercased at construction.
      return this.lowercaseHostname.equals(that.lowercaseHostname)
              && this.port == that.port
              && this.schemeName.equals(that.schemeName)
              && (this.address == null ? that.address == null : this.address.equals(that.address));
    } else {
      return false;
    }
  }

  /**
   * Returns the standard text representation of this host specifier.
   */
  @Override
  public String toString() {
    return toURI();
  }
}
