package de.valvidex.sdk.util;

import android.app.Activity;

/**
 * Usage events of the identification. No analytics service is part of this build: events go to
 * the SDK log while tracking runs.
 */
public final class Analytics {

    private static final String TAG = "IDNOW_Analytics";
    private static String trackedScreen;

    private Analytics() {
    }

    public static void startTracking(Activity activity) {
        trackedScreen = activity.getClass().getSimpleName();
        AppLogger.logEvent(TAG, "start " + trackedScreen);
    }

    public static void stopTracking() {
        if (trackedScreen != null) {
            AppLogger.logEvent(TAG, "stop " + trackedScreen);
        }
        trackedScreen = null;
    }

    public static void onActivityResult() {
        AppLogger.logEvent(TAG, "activity result");
    }

    public static void trackEvent(String name, String eventId, String screen, String category, Object value) {
        AppLogger.logEvent(TAG, eventId + " (" + name + ", " + screen + ", " + category + (value != null ? ", " + value : "") + ")");
    }
}
