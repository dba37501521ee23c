/*
 * PIN and CAN failure kinds, handed to ErrorListener.onPinError.
 */
package app.callbacks;

public enum PinError {
    PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED,
    PIN_WRONG_ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED,
    CAN_WRONG_CAN_PIN_REQUIRED
}
