/*
 * Drives the PIN screen's submit down one of three paths chosen from EidState: a PIN change on the
 * card, a switch to the new-PIN screen, or authentication against the backend. The session and its
 * started flag are static, so every instance shares one library session, and a started session is
 * reused by later submits, which then only resend the PIN and CAN. The PIN-change and
 * authentication callbacks post their work to the UI thread before touching screens or state. Each
 * path that ends with an error code goes through fail, which stops the session, stores the code in
 * EidState and cancels the identification; success ends the session too.
 */
package service;

import android.content.Context;
import android.view.View;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import api.Can;
import app.callbacks.AalConfig;
import app.callbacks.AdditionalField;
import app.callbacks.CardError;
import app.callbacks.PinError;
import app.nfc.PinChangeController;
import app.nfc.NfcCallback;
import app.nfc.NfcFailure;
import app.nfc.TransportPin;
import de.valvidex.android.eid.EidState;
import de.valvidex.android.eid.eIDActivity;
import de.valvidex.android.eid.eIDSdk;
import eid.fragments.PinEntryFragment;
import injection.KodeinSetupDefault;
import photo.IdentPhotoParams;
import session.AuthTerminationReason;
import session.AuthenticationApi;
import session.AuthenticationCallback;
import session.Pin;
import session.StartCallback;
import session.StartTerminationReason;
import utils.EidUtils;

/**
 * Hands the PIN screen's entries to the eID library: a confirmed new PIN first replaces the
 * transport PIN on the card; then the backend session is started and the card authenticated with
 * the PIN (and the CAN when the card asked for it). The outcome goes back to the screens.
 */
public class PinSubmitter {
    /** Builds the library session of one identification. */
    public static Function<AalConfig, AuthenticationApi> sessionFactory =
            config -> new session.EidSessionController(config, new KodeinSetupDefault());
    /** Builds the PIN changer. */
    public static Supplier<PinChangeController> pinChangerFactory = PinChangeController::new;

    /**
     * Shared by all instances and kept across submits; it is null before the first authentication
     * and after endSession, so together with sessionStarted it tells authenticate whether a
     * session can be reused.
     */
    private static AuthenticationApi session;
    /**
     * True only from onStarted until endSession or a new session; a session that has not yet
     * reported onStarted is not reused, and the next authenticate replaces it with a new one.
     */
    private static boolean sessionStarted;

    /**
     * Casts context to eIDActivity, so the context must be that activity. The screen that was
     * showing decides the step: after the repeated new PIN the transport PIN is changed, after a
     * six-digit PIN flagged for change the new-PIN screen follows, and otherwise the card is
     * authenticated.
     */
    public void submit(String mobileToken, Context context, PinEntryFragment fragment) {
        eIDActivity activity = (eIDActivity) context;
        if (EidState.currentScreen == EidUtils.Screen.SCREEN_RE_ENTER_NEW_6_PIN) {
            changeTransportPin(mobileToken, activity, fragment);
        } else if (EidState.sixDigitPinChange) {
            // The six-digit PIN just entered is the one to replace: the new PIN is asked next.
            EidState.sixDigitPinChange = false;
            showScreen(fragment, EidUtils.Screen.SCREEN_ENTER_NEW_6_DIGIT_PIN);
        } else {
            authenticate(mobileToken, activity, fragment);
        }
    }

    private void changeTransportPin(String mobileToken, eIDActivity activity, PinEntryFragment fragment) {
        // The controller comes from pinChangerFactory on every call, so replacing that field
        // changes the next PIN change.
        PinChangeController changer = pinChangerFactory.get();
        int[] oldPin = digits(EidState.transportPin);
        // A six-digit old PIN: the controller gets its sixth digit apart and changes a six-digit PIN.
        if (oldPin.length == 6) {
            changer.setPendingOldPinDigit(oldPin[5]);
        }
        // Only the first five digits become the TransportPin: "123456" gives 1,2,3,4,5 with the 6
        // set aside above, while a four-digit "1234" is padded by Arrays.copyOf to 1,2,3,4,0. The
        // new PIN is EidState.pin, which Pin checks with PinValidator for six digits.
        changer.changeFiveDigitPin(new TransportPin(Arrays.copyOf(oldPin, 5)), new Pin(digits(EidState.pin)),
                activity, new NfcCallback() {
                    @Override
                    public void onComplete() {
                        // Each result is posted with runOnUiThread because the fragment's views
                        // may only be changed on the UI thread.
                        activity.runOnUiThread(() -> {
                            // The card now holds the new six-digit PIN: pinType makes askAgain
                            // pick the six-digit retry screen, and currentScreen no longer matches
                            // the re-enter screen, so a later submit authenticates instead of
                            // changing the PIN again.
                            EidState.pinType = "SIX DIGIT PIN";
                            EidState.transportPin = "";
                            EidState.currentScreen = EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN;
                            // EidState.pin, the PIN just set on the card, is what authenticate
                            // sends.
                            authenticate(mobileToken, activity, fragment);
                        });
                    }

                    @Override
                    public void onFailure(NfcFailure failure) {
                        // The error code is the enum constant's name with EID_ in front, so a
                        // failure named X is stored as EID_X.
                        activity.runOnUiThread(() -> fail(activity, "EID_" + failure.name()));
                    }

                    @Override
                    public void onError(CardError error) {
                        activity.runOnUiThread(() -> fail(activity, "EID_" + error.name()));
                    }

                    @Override
                    public void onPinError(PinError error) {
                        // A rejected old PIN is handled like a wrong PIN during authentication:
                        // askAgain picks the retry screen.
                        activity.runOnUiThread(() -> askAgain(fragment, error));
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * A started session is reused, so a retry after a wrong PIN or a CAN request only sends the
     * secrets again; otherwise a new session is built against the backend URL from eIDSdk, and the
     * secrets go out once onStarted arrives.
     */
    private void authenticate(String mobileToken, eIDActivity activity, PinEntryFragment fragment) {
        AuthenticationCallback callback = authenticationCallback(activity, fragment);
        if (session != null && sessionStarted) {
            sendSecrets(callback);
            return;
        }
        URL backend;
        try {
            // A malformed URL ends the identification with EID_BACKEND_URL_INVALID before any
            // session exists.
            backend = new URL(eIDSdk.getAuthadaProductionUrl());
        } catch (MalformedURLException e) {
            fail(activity, "EID_BACKEND_URL_INVALID");
            return;
        }
        // The new session takes the place of any earlier one, and sessionStarted is reset so
        // nothing reuses it before onStarted.
        session = sessionFactory.apply(new AalConfig(activity, backend, Collections.singletonList("*")));
        sessionStarted = false;
        // Analytics events are recorded as one string of category, name and value joined by
        // spaces.
        session.start(mobileToken, new StartCallback() {
            @Override
            public void execute() {
                fail(activity, "EID_CONNECTION_ERROR");
            }

            @Override
            public void onStartTerminated(StartTerminationReason reason) {
                fail(activity, "EID_" + reason.name());
            }

            @Override
            public void onStarted(String businessUseCase, HashMap<String, String> certificateInfo, String[] dataToBeRead) {
                // Set before sendSecrets so that a retry submit reuses this session instead of
                // starting another.
                sessionStarted = true;
                sendSecrets(callback);
            }
        }, event -> eIDSdk.recordEvent(event.getCategory() + " " + event.getName() + " " + event.getValue()));
    }

    private void sendSecrets(AuthenticationCallback callback) {
        // The CAN goes in before the PIN and is cleared afterwards, so it is sent once; an empty
        // CAN means none was entered and only the PIN is sent.
        if (!EidState.can.isEmpty()) {
            session.enterCan(new Can(digits(EidState.can)));
            EidState.can = "";
        }
        session.pinAuthentication(new Pin(digits(EidState.pin)), callback);
    }

    private AuthenticationCallback authenticationCallback(eIDActivity activity, PinEntryFragment fragment) {
        return new AuthenticationCallback() {
            @Override
            public void onAuthenticationSuccess(String resultToken) {
                activity.runOnUiThread(() -> {
                    // The session is ended before the result token is handed on, so the next
                    // identification starts a new session.
                    endSession();
                    activity.completeIdentification(resultToken);
                });
            }

            @Override
            public void onAuthenticationTerminated(AuthTerminationReason reason) {
                activity.runOnUiThread(() -> fail(activity, "EID_" + reason.name()));
            }

            // Redirects, try counts and card found or lost notices are ignored; the tries shown
            // come from the PinError and CardError values instead.
            @Override
            public void onRedirect(URI uri) {
            }

            @Override
            public void onDocumentsRequired(IdentPhotoParams params) {
                activity.runOnUiThread(() -> fail(activity, "EID_DOCUMENTS_REQUIRED"));
            }

            @Override
            public void execute() {
                activity.runOnUiThread(() -> fail(activity, "EID_CONNECTION_ERROR"));
            }

            @Override
            public void onError(CardError error) {
                activity.runOnUiThread(() -> {
                    // With one PIN try left the card needs the CAN: the session stays open, the
                    // CAN screen is shown, and the next submit's sendSecrets sends the CAN before
                    // the PIN.
                    if (error == CardError.ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED) {
                        EidState.remainingAttempts = EidState.oneAttemptLeft;
                        showScreen(fragment, EidUtils.Screen.SCREEN_ENTER_CAN_CODE);
                    } else {
                        fail(activity, "EID_" + error.name());
                    }
                });
            }

            @Override
            public void onPinError(PinError error) {
                activity.runOnUiThread(() -> askAgain(fragment, error));
            }

            @Override
            public void requestField(AdditionalField missingField) {
                activity.runOnUiThread(() -> fail(activity, "EID_FIELD_REQUIRED"));
            }

            @Override
            public void onRemainingTries(int numberOfTriesLeft) {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        };
    }

    /** A wrong PIN or CAN: the PIN screen asks again and shows the tries left. */
    private void askAgain(PinEntryFragment fragment, PinError error) {
        // Only the three listed PinError values change the screen; any other value leaves the
        // screen as it was.
        switch (error) {
            case PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED:
                EidState.remainingAttempts = EidState.twoAttemptsLeft;
                // pinType chooses which PIN screen asks again: "FIVE DIGIT PIN" brings back the
                // five-digit screen, any other value, including the "SIX DIGIT PIN" set after a
                // PIN change, the personal six-digit screen.
                showScreen(fragment, "FIVE DIGIT PIN".equals(EidState.pinType)
                        ? EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN
                        : EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN);
                break;
            case PIN_WRONG_ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED:
            // A wrong PIN with one try left and a wrong CAN both lead back to the CAN screen.
            case CAN_WRONG_CAN_PIN_REQUIRED:
                EidState.remainingAttempts = EidState.oneAttemptLeft;
                showScreen(fragment, EidUtils.Screen.SCREEN_ENTER_CAN_CODE);
                break;
        }
    }

    private void showScreen(PinEntryFragment fragment, EidUtils.Screen screen) {
        // The loading layout is hidden and the content shown before the mode changes, so the
        // screen is usable again after a card operation.
        fragment.loadingLayout.setVisibility(View.GONE);
        fragment.contentLayout.setVisibility(View.VISIBLE);
        fragment.updateScreen(screen);
    }

    /**
     * endSession runs first so no later submit reuses the failed session; errorCode is set before
     * cancelIdentification so it is already in place when the activity cancels.
     */
    private void fail(eIDActivity activity, String errorCode) {
        endSession();
        EidState.errorCode = errorCode;
        activity.cancelIdentification();
    }

    /**
     * Static because the session is shared; stop is called only on an existing session, and both
     * fields are reset so the next authenticate builds a new one.
     */
    private static void endSession() {
        if (session != null) {
            session.stop();
        }
        session = null;
        sessionStarted = false;
    }

    /**
     * Maps each character with Character.digit, which gives -1 for a non-digit: "0815" becomes
     * 0,8,1,5, "12a" becomes 1,2,-1, and an empty string an empty array.
     */
    private static int[] digits(String value) {
        int[] digits = new int[value.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = Character.digit(value.charAt(i), 10);
        }
        return digits;
    }
}
