/*
 * Checked exception carrying the PinState that made the secret unusable.
 */
package pace;

public class InvalidSecretStateException extends Exception {
  private final PinState state;

  public InvalidSecretStateException(PinState state) {
    super("Secret is in an invalid state: " + state.name());
    this.state = state;
  }

  public PinState getState() {
    return this.state;
  }
}
