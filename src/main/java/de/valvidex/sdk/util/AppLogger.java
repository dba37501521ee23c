/*
 * Wraps android.util.Log in static methods whose many names map onto five priorities. log, d and
 * debug write debug lines, verbose writes verbose lines, and info, logInfo and logEvent write info
 * lines. warn writes warnings, and e, error and logError write errors; their forms with a
 * Throwable also log its stack trace.
 */
package de.valvidex.sdk.util;

import android.util.Log;

/**
 * The SDK's log: every message goes to logcat under its tag.
 */
public final class AppLogger {

    /**
     * The constructor is private because the class holds only static methods.
     */
    private AppLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    /** Analytics events are logged like any other message. */
    public static void logEvent(String tag, String event) {
        Log.i(tag, event);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable cause) {
        // Log.e appends the cause's stack trace itself; if the cause is null, only the message is
        // written.
        Log.e(tag, message, cause);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logError(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
