/*
 * Receives card errors and PIN errors through separate callbacks, each typed by its own enum.
 */
package app.callbacks;

public interface ErrorListener {

    void onError(CardError error);

    void onPinError(PinError error);
}
