package callbacks;

import de.valvidex.sdk.util.SessionHandler;

/** Result of an SMS confirmation request. */
public interface SmsConfirmationCallback {
    void onConfirmed();

    void onSmsSent(SessionHandler sessionHandler);
}
