package eac.response;

import util.CardAccess;

public class ApiVersion {

  private final int major;
  private final CardAccess<Integer> minor;
  private final CardAccess<Integer> subMinor;

  /**
   * Minor and subMinor may be null and then become empty. Major is a primitive and is always
   * present.
   */
  public ApiVersion(final int major, final Integer minor, final Integer subMinor) {
    this.major = major;
    this.minor = CardAccess.ofNullable(minor);
    this.subMinor = CardAccess.ofNullable(subMinor);
  }

  public int getMajor() {
    return major;
  }

  public CardAccess<Integer> getMinor() {
    return minor;
  }

  public CardAccess<Integer> getSubMinor() {
    return subMinor;
  }
}
