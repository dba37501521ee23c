/*
 * Card-level error kinds, handed to ErrorListener.onError.
 */
package app.callbacks;

public enum CardError {
    ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED,
    NO_EID_CARD
}
