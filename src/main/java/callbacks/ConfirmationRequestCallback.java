package callbacks;

import de.valvidex.sdk.util.SessionHandler;

/** Asks for a confirmation of the signing, by SMS or push. */
public interface ConfirmationRequestCallback {
    void requestConfirmation();

    void requestConfirmation(SessionHandler sessionHandler);
}
