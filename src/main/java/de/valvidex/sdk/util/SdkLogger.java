package de.valvidex.sdk.util;

import android.content.Context;
import android.util.Log;

/** Writes the SDK's log lines at a given level (see {@link LogLevel}). */
public final class SdkLogger {
    private static final String TAG = "VIDEOSDK";

    private SdkLogger() {
    }

    public static void log(Context context, String message, int level) {
        Log.println(level, TAG, message);
    }
}
