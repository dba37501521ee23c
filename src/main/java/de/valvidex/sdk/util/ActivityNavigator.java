package de.valvidex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.util.Locale;

/** Moves between and out of the SDK's screens. */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Empties the field and hides the keyboard that typed into it. */
    public static void clearInput(Context context, EditText field) {
        field.setText("");
        hideKeyboard(context, field);
    }

    /** Leaves the identification: the notifications that the SDK shows during it are taken away. */
    public static void navigateBack(Context context) {
        getNotificationHelper(context).cancel();
    }

    /** The result reached the app: the identification is left. */
    public static void onResultDelivered(Context context) {
        navigateBack(context);
    }

    // --- Helpers of the video activity. ---

    /** Cancels the notifications that the SDK posted. */
    public static final class NotificationHelper {
        private final Context context;

        NotificationHelper(Context context) {
            this.context = context;
        }

        public void cancel() {
            NotificationManagerCompat.from(context).cancel(Util_KillNotificationService.NOTIFICATION_ID);
        }
    }

    public static NotificationHelper getNotificationHelper(Context context) {
        return new NotificationHelper(context);
    }

    /** The ongoing notification of the call goes with the screen. */
    public static void unregister(Context context) {
        getNotificationHelper(context).cancel();
    }

    /** Closes the screen that leaves the identification. */
    public static void closeActivities(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Deletes the pictures that the capture steps kept (folders IDnow in files and cache). */
    public static void clearStoredImages(Context context) {
        for (File dir : new File[]{new File(context.getFilesDir(), "IDnow"), new File(context.getCacheDir(), "IDnow")}) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /** A new capture starts from no pictures. */
    public static void restartCapture(Context context) {
        clearStoredImages(context);
    }

    public static String formatEmail(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    /** The number without spaces, dashes, dots or brackets. */
    public static String formatPhoneNumber(String phoneNumber) {
        return phoneNumber == null ? null : phoneNumber.replaceAll("[\\s\\-./()]", "");
    }

    /** "a***@example.com": the first letter and the domain stay. */
    public static String maskEmail(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at < 1) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }

    /** "***567": the last three digits stay. */
    public static String maskPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() <= 3) {
            return phoneNumber;
        }
        return "***" + phoneNumber.substring(phoneNumber.length() - 3);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isValidTransaction(String transactionRef) {
        return transactionRef != null && !transactionRef.trim().isEmpty();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** The place in the queue and the estimated waiting time (minutes), one per line. */
    public static String getWaitingInfoText(Context context, int positionInQueue, int waitingMinutes) {
        String position = Localization.getMessageOrDefault(context, "js.mobile.videoidentplus.take.agent.waiting.desc.2", Localization.agentWaitingDesc2);
        String time = Localization.getMessageOrDefault(context, "js.mobile.videoidentplus.take.agent.waiting.desc.3", Localization.agentWaitingDesc3);
        return String.format(Locale.getDefault(), position, positionInQueue) + "\n"
                + String.format(Locale.getDefault(), time, waitingMinutes);
    }
}
