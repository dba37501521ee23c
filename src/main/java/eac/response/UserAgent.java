/*
 * Immutable pairing of a user agent's name with its version, which StartPaosResponse reads to fill
 * its fields.
 */
package eac.response;

public class UserAgent {

  private final String name;
  private final ApiVersion version;

  public UserAgent(final String name, final ApiVersion version) {
    this.name = name;
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public ApiVersion getVersion() {
    return version;
  }
}
