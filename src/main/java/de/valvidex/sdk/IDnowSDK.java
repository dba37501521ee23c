package de.valvidex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import de.valvidex.R;
import de.valvidex.sdk.Activities.Activities_VideoOverviewCheckActivity;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.util.Localization;
import de.valvidex.sdk.util.PipActivityTracker;
import de.valvidex.sdk.util.ResultErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the identification SDK: the app initialises it with its activity and starts an
 * identification with the code that the user typed or a link brought.
 */
public class IDnowSDK {

    private static final String PREFERENCES = "de.valvidex.sdk.settings";
    private static final String KEY_SHOW_VIDEO_OVERVIEW_CHECK = "showVideoOverviewCheck";
    private static final String KEY_SHOW_TERMS_CONDITIONS_EID = "showTermsConditionsEID";
    private static final String KEY_SHOW_ERROR_SUCCESS_SCREEN = "showErrorSuccessScreen";
    private static final String KEY_CALL_FROM_HIGH_CALL_VOLUME = "callFromHighCallVolumeActivity";
    private static final String KEY_WAITING_LIST_ANIMATION = "waitingListAnimationName";
    private static final String KEY_CONNECTION_TYPE = "connectionType";

    /** Request code of the entry activity, which the calling activity starts for its result. */
    public static final int REQUEST_ID_SDK = 1111;

    /** Texts of the results that carry an error message. */
    public static int MESSAGE_USER_CANCELED = R.string.sdk_message_user_canceled;
    public static int MESSAGE_ID_FAILED = R.string.sdk_message_id_failed;
    public static int MESSAGE_WRONG_TOKEN = R.string.sdk_message_wrong_token;

    /** Last result code (1..7); 0 keeps the previous one. */
    public static int RESULT_CODE;
    public static Intent RESULT_INTENT;
    public static int RETRY_RESULT_CODE;

    public static boolean enableChat = true;

    private static IDnowSDK instance;

    private static String transactionToken = "";
    private static String firebaseToken;
    private static boolean showRatingDialog;
    private static boolean overrideEntryActivity;
    private static boolean appGoogleRating;
    private static boolean showTermsConditionsEID;
    private static boolean showDialogsWithIcon;
    private static boolean showIDnowLogo = true;
    private static boolean showPoweredBy = true;
    private static boolean forcedWaitingList;

    private Activity callingActivity;
    private Context appContext;
    private String companyId = "";
    private boolean startCallIssued;
    private ResultErrorCode resultErrorCode;
    private final SessionTracker sessionTracker = new SessionTracker();

    /** Hosts of the identification backend. */
    public enum Server {
        DEV;

        /** Base URL of the REST API, from the system property {@code valvidex.api.host}. */
        public String getApiHost(String token) {
            return System.getProperty("valvidex.api.host", "http://localhost:8080/");
        }

        /** Base URL of the web pages, from the system property {@code valvidex.web.host}. */
        public String getWebHost(String token) {
            return System.getProperty("valvidex.web.host", getApiHost(token));
        }
    }

    /** Transport of the identification's signalling. */
    public enum ConnectionType {
        WEBSOCKET, LONG_POLLING
    }

    /** UI elements whose look the app may override through {@code SdkConfig.overriddenUIElements}. */
    public enum OverridableUIElement {
        E_SIGNING_DOCUSIGN_BACK_BUTTON
    }

    public static synchronized IDnowSDK getInstance() {
        if (instance == null) {
            instance = new IDnowSDK();
        }
        return instance;
    }

    /**
     * Keeps the calling activity, which receives the result, its application context and the
     * company id of the identifications that follow, and starts watching the app's activities:
     * the identification's own, and the one video activity that PipActivityTracker allows.
     */
    public void initialize(Activity activity, String companyId) {
        if (activity == null) {
            throw new IllegalArgumentException("activity must not be null");
        }
        this.callingActivity = activity;
        this.appContext = activity.getApplicationContext();
        this.companyId = companyId == null ? "" : companyId;
        sessionTracker.register((Application) appContext);
    }

    /**
     * Starts the identification of [token]: the calling activity opens the entry activity for its
     * result. Without override the video activity returns to the entry activity; with it, to the
     * class the app set in {@code SdkConfig.callbackClass}, by default the calling activity.
     */
    public void start(String token) throws Exception {
        if (appContext == null) {
            throw new IllegalStateException("initialize must be called before start");
        }
        transactionToken = token == null ? "" : token;
        if (!overrideEntryActivity) {
            SdkConfig.callbackClass = Activities_EntryActivity.class;
        } else if (SdkConfig.callbackClass == null && callingActivity != null) {
            SdkConfig.callbackClass = callingActivity.getClass();
        }
        if (callingActivity != null) {
            callingActivity.startActivityForResult(new Intent(callingActivity, Activities_EntryActivity.class), REQUEST_ID_SDK);
        } else {
            Intent intent = new Intent(appContext, Activities_EntryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }

    /** The overview check before the video call, shown when {@link #isShowVideoOverviewCheck} is set. */
    public static Class<?> getCheckScreenActivity() {
        return Activities_VideoOverviewCheckActivity.class;
    }

    public Context getAppContext() {
        return appContext;
    }

    public static String getCompanyId() {
        return getInstance().companyId;
    }

    /**
     * Hands the result to the app: the entry activity, which the calling activity started for its
     * result, returns it when it finishes.
     */
    public void deliverResult(int resultCode, Intent data) {
        Activity entry = sessionTracker.root();
        if (entry != null) {
            entry.setResult(resultCode, data);
        }
    }

    public void setCallingActivity(Activity activity) {
        this.callingActivity = activity;
    }

    public static void updateResultCode(int resultCode) {
        RESULT_CODE = resultCode;
    }

    public ResultErrorCode getResultErrorCode() {
        return resultErrorCode;
    }

    public void setResultErrorCode(ResultErrorCode resultErrorCode) {
        this.resultErrorCode = resultErrorCode;
    }

    /** True while an activity of the identification is alive. */
    public boolean isSessionActive() {
        return sessionTracker.top() != null;
    }

    /** Hands the launching intent to the identification that is running and brings it to the front. */
    public void bringUpActiveSession(Activity activity, Intent intent) {
        Activity top = sessionTracker.top();
        if (top == null) {
            return;
        }
        Intent front = new Intent(activity, top.getClass());
        front.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (intent != null) {
            front.setAction(intent.getAction());
            front.setData(intent.getData());
        }
        activity.startActivity(front);
    }

    /** The server's text for [key], else the bundled default; "" when there is neither. */
    public String getStringWithDefault(Context context, String key, Integer defaultMessage) {
        return Localization.getMessageOrDefault(context, key, defaultMessage);
    }

    public void setStartCallIssued(boolean issued) {
        this.startCallIssued = issued;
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
        showTermsConditionsEID = show;
        preferences(context).edit().putBoolean(KEY_SHOW_TERMS_CONDITIONS_EID, show).apply();
    }

    public static boolean isShowTermsConditionsEID() {
        return showTermsConditionsEID;
    }

    public static boolean showDialogsWithIcon() {
        return showDialogsWithIcon;
    }

    public static void setShowErrorSuccessScreen(boolean show, Context context) {
        preferences(context).edit().putBoolean(KEY_SHOW_ERROR_SUCCESS_SCREEN, show).apply();
    }

    public static boolean getShowErrorSuccessScreen(Context context) {
        return preferences(context).getBoolean(KEY_SHOW_ERROR_SUCCESS_SCREEN, false);
    }

    public static boolean getShowIDnowLogo() {
        return showIDnowLogo;
    }

    public static boolean getShowPoweredBy() {
        return showPoweredBy;
    }

    public static boolean isForcedWaitingList() {
        return forcedWaitingList;
    }

    public static void setForcedWaitingList(boolean forced) {
        forcedWaitingList = forced;
    }

    public static void setCallFromHighCallVolumeActivity(boolean fromHighCallVolume, Context context) {
        preferences(context).edit().putBoolean(KEY_CALL_FROM_HIGH_CALL_VOLUME, fromHighCallVolume).apply();
    }

    /** Lottie asset of the waiting list, or null for the default. */
    public static String getWaitingListAnimationName(Context context) {
        return preferences(context).getString(KEY_WAITING_LIST_ANIMATION, null);
    }

    public static ConnectionType getConnectionType(Context context) {
        return ConnectionType.valueOf(preferences(context).getString(KEY_CONNECTION_TYPE, ConnectionType.WEBSOCKET.name()));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Keeps the activities of the identification (package {@code de.valvidex.sdk}) that are alive. */
    private static final class SessionTracker implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> activities = new ArrayList<>();
        private Application application;

        void register(Application application) {
            if (this.application != application) {
                activities.clear();
                application.registerActivityLifecycleCallbacks(this);
                PipActivityTracker.INSTANCE.register(application);
                this.application = application;
            }
        }

        Activity top() {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }

        /** The activity that opened the identification: the entry activity. */
        Activity root() {
            return activities.isEmpty() ? null : activities.get(0);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity.getClass().getName().startsWith("de.valvidex.sdk.")) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
