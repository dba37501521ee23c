package de.valvidex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import de.valvidex.R;

/**
 * Entry point of the identification SDK: the app initialises it with its activity and starts an
 * identification with the code that the user typed or a link brought.
 */
public class IDnowSDK {

    private static final String PREFERENCES = "de.valvidex.sdk.settings";
    private static final String KEY_SHOW_VIDEO_OVERVIEW_CHECK = "showVideoOverviewCheck";
    private static final String KEY_SHOW_TERMS_CONDITIONS_EID = "showTermsConditionsEID";
    private static final String KEY_SHOW_ERROR_SUCCESS_SCREEN = "showErrorSuccessScreen";

    private static IDnowSDK instance;

    public static int MESSAGE_USER_CANCELED = R.string.sdk_message_user_canceled;

    private static String transactionToken = "";
    private static String firebaseToken;
    private static boolean showRatingDialog;
    private static boolean overrideEntryActivity;
    private static boolean appGoogleRating;

    private Activity callingActivity;
    private Context appContext;
    private String companyId = "";
    private boolean sessionActive;

    public static synchronized IDnowSDK getInstance() {
        if (instance == null) {
            instance = new IDnowSDK();
        }
        return instance;
    }

    /**
     * Keeps the calling activity, which receives the result, its application context and the
     * company id of the identifications that follow.
     */
    public void initialize(Activity activity, String companyId) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.callingActivity = activity;
        this.appContext = activity.getApplicationContext();
        this.companyId = companyId == null ? "" : companyId;
    }

    /** Starts the identification of [token]. */
    public void start(String token) {
        if (appContext == null) {
            throw new IllegalStateException("initialize must be called before start");
        }
        transactionToken = token == null ? "" : token;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    /** Hands the launching intent to the identification that is running and brings it to the front. */
    public void bringUpActiveSession(Activity activity, Intent intent) {
    }

    /** Writes the token of a link's {@code ?token=} into the field. */
    public static void fillTokenField(EditText field, Intent intent) {
        if (field == null || intent == null) {
            return;
        }
        Uri data = intent.getData();
        String token = data == null ? null : data.getQueryParameter("token");
        if (token != null && !token.isEmpty()) {
            field.setText(token);
        }
    }

    public static String getTransactionToken() {
        return transactionToken;
    }

    public static void setFirebaseToken(String token) {
        firebaseToken = token;
    }

    public static String getFirebaseToken() {
        return firebaseToken;
    }

    public static void setShowRatingDialog(boolean show) {
        showRatingDialog = show;
    }

    public static void setOverrideEntryActivity(boolean override) {
        overrideEntryActivity = override;
    }

    public static boolean getOverrideEntryActivity() {
        return overrideEntryActivity;
    }

    public static void setApp_GoogleRating(boolean googleRating) {
        appGoogleRating = googleRating;
    }

    public static void setShowVideoOverviewCheck(boolean show, Context context) {
        preferences(context).edit().putBoolean(KEY_SHOW_VIDEO_OVERVIEW_CHECK, show).apply();
    }

    public static boolean isShowVideoOverviewCheck(Context context) {
        return preferences(context).getBoolean(KEY_SHOW_VIDEO_OVERVIEW_CHECK, false);
    }

    public static void setShowTermsConditionsEID(boolean show, Context context) {
        preferences(context).edit().putBoolean(KEY_SHOW_TERMS_CONDITIONS_EID, show).apply();
    }

    public static void setShowErrorSuccessScreen(boolean show, Context context) {
        preferences(context).edit().putBoolean(KEY_SHOW_ERROR_SUCCESS_SCREEN, show).apply();
    }

    public static boolean getShowErrorSuccessScreen(Context context) {
        return preferences(context).getBoolean(KEY_SHOW_ERROR_SUCCESS_SCREEN, false);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Hands the result to the activity that started the identification. */
    public void deliverResult(int resultCode, Intent data) {
        if (callingActivity != null) {
            callingActivity.setResult(resultCode, data);
        }
    }

    /** Hosts of the identification backend. */
    public enum Server {
        DEV;

        /** Base URL of the REST API, from the system property {@code valvidex.api.host}. */
        public String getApiHost(String token) {
            return System.getProperty("valvidex.api.host", "http://localhost:8080/");
        }
    }
}
