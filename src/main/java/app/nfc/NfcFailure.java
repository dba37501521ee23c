/*
 * Four NFC failure reasons, passed to NfcCallback.onFailure when an operation fails.
 */
package app.nfc;

public enum NfcFailure {
    CARD_BLOCKED,
    CARD_DEACTIVATED,
    EXTENDED_LENGTH_UNSUPPORTED,
    NFC_NOT_ACTIVE,
}
