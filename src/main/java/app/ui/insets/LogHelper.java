/*
 * Wraps android.util.Log so that output depends on the SDK's logging switch. error and
 * errorWithCause write only when eIDSdk.isLoggingEnabled() returns true. debug, info and warn go
 * through isDebugEnabled, so they write nothing whatever the switch says.
 */
package app.ui.insets;

import android.util.Log;

import de.valvidex.android.eid.eIDSdk;

public abstract class LogHelper {

    // Debug, info and warning output is always disabled.
    private static boolean isDebugEnabled() {
        // The SDK flag is still read here, but both paths give the same false result.
        if (isLoggingEnabled()) {
            return false;
        }

        return false;
    }

    private static boolean isLoggingEnabled() {
        // The flag is read on every call, so a change applies to the next log call.
        return eIDSdk.isLoggingEnabled();
    }

    public static void debug(final String tag, final String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void error(final String tag, final String msg) {
        if (isLoggingEnabled()) {
            Log.e(tag, msg);
        }
    }

    /**
     * Passing the throwable makes Log.e append its stack trace to the message.
     */
    public static void errorWithCause(final String tag, final String msg, final Throwable t) {
        if (isLoggingEnabled()) {
            Log.e(tag, msg, t);
        }
    }

    public static void info(final String tag, final String msg) {
        if (isDebugEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(final String tag, final String msg) {
        if (isDebugEnabled()) {
            Log.w(tag, msg);
        }
    }
}
