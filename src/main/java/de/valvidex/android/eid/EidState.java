package de.valvidex.android.eid;

import eid.fragments.NfcScanFragment;
import utils.EidUtils;

/**
 * State of the running eID identification, shared by the eID screens.
 */
public final class EidState {
    /** The PIN screen mode that PinEntryFragment shows. */
    public static EidUtils.Screen currentScreen = EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN;
    /** Why the identification ended without a result, e.g. EID_USER_CANCELLATION_PIN_ENTRY. */
    public static String errorCode = "";
    public static String errorMessage = "";
    /** "SIX DIGIT PIN" for the personal PIN, "FIVE DIGIT PIN" for the transport PIN. */
    public static String pinType = "SIX DIGIT PIN";
    /** The document type chosen on the first screen: "GERMAN" or "EU". */
    public static String documentType = "";
    /** While true the "verify yourself" link on the document-type screen does nothing. */
    public static boolean verifyLinkDisabled = false;
    /** Where the "verify yourself" link leads. */
    public static String verifyLinkUrl = "";
    public static String can = "";
    public static String pin = "";
    /** The transport PIN while the new PIN replaces it in {@link #pin}. */
    public static String transportPin = "";
    public static NfcScanFragment scanFragment;
    /** The mobile token that starts the backend session. */
    public static String requestData = "";
    public static final Integer twoAttemptsLeft = 2;
    public static final Integer oneAttemptLeft = 1;
    public static Integer remainingAttempts = 3;
    /** Set when the PIN kind was switched and the workflow has to start again. */
    public static boolean restartPending = false;
    /** The PIN change replaces a six-digit PIN: the PIN entered first is that old PIN. */
    public static boolean sixDigitPinChange = false;
    /** The backend's result token once the identification succeeded. */
    public static String resultToken;

    private EidState() {
    }

    /** Back to the state of a new identification. */
    public static void reset() {
        currentScreen = EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN;
        errorCode = "";
        errorMessage = "";
        pinType = "SIX DIGIT PIN";
        documentType = "";
        can = "";
        pin = "";
        transportPin = "";
        scanFragment = null;
        remainingAttempts = 3;
        restartPending = false;
        sixDigitPinChange = false;
        resultToken = null;
    }
}
