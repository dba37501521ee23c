/*
 * States a secret can be in; unusable ones travel in InvalidSecretStateException.
 */
package pace;

public enum PinState {
  OK,
  TWO_TRIES,
  ONE_TRY,
  BLOCKED,
  DEACTIVATED,
  WRONG;
}
