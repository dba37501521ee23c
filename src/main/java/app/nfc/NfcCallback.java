/*
 * Callback for NFC work: onComplete on success, or onFailure with an NfcFailure reason.
 */
package app.nfc;

import app.callbacks.ErrorListener;
import app.callbacks.WorkflowListener;

public abstract interface NfcCallback extends ErrorListener, WorkflowListener {
    public abstract void onComplete();
    public abstract void onFailure(NfcFailure p0);
}
