package de.valvidex.android.eid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the eID module. The video screen's rerouting button calls initialize(activity),
 * which opens eIDActivity for its result (REQUEST_EID), and then hands the session values over
 * through the static setters; the activity reads them when its screens start.
 */
public final class eIDSdk {
    private static final String TAG = "eIDSdk";
    private static final eIDSdk INSTANCE = new eIDSdk();
    /** Request code of the eID run; its result comes back to the activity that started it. */
    public static final int REQUEST_EID = 1112;

    private static String endpoint;
    private static String companyId;
    private static String transactionToken;
    private static String appKey;
    private static String appUrl;
    private static String phoneNumber;
    private static String clientInfoLanguage;
    private static String stagingUrl;
    private static String productionUrl;
    private static boolean darkModeEnabled;
    private static boolean enableEidQes;
    private static boolean showTermsConditions;
    private static boolean showPoweredBy;
    private static boolean showLogo;
    private static boolean showDialogsWithIcon;
    private static boolean enableIdCapture;
    private static boolean changePinEid;
    private static boolean standalone;
    private static boolean loggingEnabled;
    /** The trust service provider that runs the card flow. */
    private static String eidTsp = "Authada";
    private static Map<String, String> messages = new HashMap<>();

    private eIDSdk() {
    }

    public static eIDSdk getInstance() {
        return INSTANCE;
    }

    /** Starts a new eID identification on top of the given activity. */
    public void initialize(Activity activity) {
        EidState.reset();
        activity.startActivityForResult(new Intent(activity, eIDActivity.class), REQUEST_EID);
    }

    public static void setIDnowSDKEndpoint(String value) { endpoint = value; }
    public static String getIDnowSDKEndpoint() { return endpoint; }
    public static void setCompanyId(String value) { companyId = value; }
    public static void setTransactionToken(String value) { transactionToken = value; }
    public static String getTransactionToken() { return transactionToken; }
    public static void setAppkey(String value) { appKey = value; }
    public static void setAppURL(String value) { appUrl = value; }
    public static void setEnableEIDQES(boolean value) { enableEidQes = value; }
    public static void setPhoneNumber(String value) { phoneNumber = value; }
    public static void setModels_clientInfoLanguage(String value) { clientInfoLanguage = value; }
    public static void setShowTermsConditionsEID(boolean value, Context context) { showTermsConditions = value; }
    public static void setShowPoweredBy(boolean value) { showPoweredBy = value; }
    public static void setShowIDnowLogo(boolean value) { showLogo = value; }
    /** Base URL of the eID backend for test systems. */
    public static void setAuthadaStagingUrl(String value) { stagingUrl = value; }
    /** Base URL of the eID backend. */
    public static void setAuthadaProductionUrl(String value) { productionUrl = value; }
    public static String getAuthadaProductionUrl() { return productionUrl != null ? productionUrl : stagingUrl; }
    public static void setShowDialogsWithIcon(boolean value) { showDialogsWithIcon = value; }
    public static void setEnableIDCaptureEID(boolean value) { enableIdCapture = value; }
    public static void setChangePinEID(Boolean value) { changePinEid = value; }
    public static boolean getChangePinEID() { return changePinEid; }
    public static void setStandaloneEID(boolean value) { standalone = value; }
    public static void setDarkModeEnabled(boolean value) { darkModeEnabled = value; }

    /** The texts sent by the backend, by key; they win over the bundled strings. */
    public static void setMessagesfromBackend(Map<String, String> value) {
        messages = value != null ? value : new HashMap<>();
    }

    public static Map<String, String> getMessages() { return messages; }

    public static String getEIDTSP() { return eidTsp; }

    public static boolean isLoggingEnabled() { return loggingEnabled; }

    public static void recordEvent(String event) {
        if (loggingEnabled) Log.i(TAG, "event: " + event);
    }

    public static void startEvent(String event) {
        if (loggingEnabled) Log.i(TAG, "timed event: " + event);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
