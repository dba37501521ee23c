/*
 * Listener contract that combines state listening and stopping, and adds a PIN change taking a
 * TransportPin, a Pin, an Activity and a callback.
 */
package app.nfc;

import android.app.Activity;
import app.callbacks.StateListener;
import app.callbacks.Stoppable;
import session.Pin;

public abstract interface NfcAuthListener extends StateListener, Stoppable {
    public abstract void changeFiveDigitPin(TransportPin p0, Pin p1, Activity p2, NfcCallback p3);
}
