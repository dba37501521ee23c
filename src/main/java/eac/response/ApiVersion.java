/*
 * Immutable version number with a required major part and optional minor and sub-minor parts.
 */
package eac.response;

import java.util.Optional;

public class ApiVersion {

  private final int major;
  private final Optional<Integer> minor;
  private final Optional<Integer> subMinor;

  public ApiVersion(final int major, final Integer minor, final Integer subMinor) {
    this.major = major;
    // A null minor or sub-minor becomes an empty Optional, so these getters never return null.
    this.minor = Optional.ofNullable(minor);
    this.subMinor = Optional.ofNullable(subMinor);
  }

  public int getMajor() {
    return major;
  }

  public Optional<Integer> getMinor() {
    return minor;
  }

  public Optional<Integer> getSubMinor() {
    return subMinor;
  }
}
