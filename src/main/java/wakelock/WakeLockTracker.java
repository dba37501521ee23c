/*
 * Builds WakeLockEvent records from wake lock calls and sends them to a stats service through
 * startService, gated by isEnabled. logWakeLockEvent forwards with a timeout of 0. The timed
 * variant rejects an empty key and accepts only the event codes 7, 8, 10 and 11. It fills in
 * wall-clock and elapsed time, device state and battery percentage.
 */
package wakelock;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.stats.WakeLockEvent;

import device.DeviceStateUtils;

import java.util.List;

public class WakeLockTracker {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static WakeLockTracker instance = new WakeLockTracker();
    private static boolean debug = false;
    private static Boolean enabledCache;

    public static WakeLockTracker getInstance() {
        return instance;
    }

    private static void sendWakeLockEvent(Context context, WakeLockEvent wakeLockEvent) {
        try {
            context.startService(
                    new Intent().setComponent(StatsConstants.SERVICE_COMPONENT).putExtra("com.google.android.gms.common.stats.EXTRA_LOG_EVENT", wakeLockEvent));
        } catch (Exception e) {
            Log.wtf("WakeLockTracker", e);
        }
    }

    // Tracking is never enabled: the cached value is only ever set to false
    private static boolean isEnabled() {
        if (enabledCache == null) {
            enabledCache = Boolean.FALSE;
        }
        return enabledCache;
    }

    public void logWakeLockEvent(Context context, String str, int i, String str2, String str3, String str4, int i2, List<String> list) {
        logWakeLockEventWithTimeout(context, str, i, str2, str3, str4, i2, list, 0);
    }

    public void logWakeLockEventWithTimeout(Context context, String str, int i, String str2, String str3, String str4, int i2, List<String> list, long j) {
        if (isEnabled()) {
            // TextUtils.isEmpty is also true for null, so a null key logs the error and returns
            // too.
            if (TextUtils.isEmpty(str)) {
                String valueOf = String.valueOf(str);
                Log.e("WakeLockTracker", valueOf.length() != 0 ? "missing wakeLock key. ".concat(valueOf) : new String("missing wakeLock key. "));
                return;
            }
            if (7 == i || 8 == i || 10 == i || 11 == i) {
                long currentTimeMillis = System.currentTimeMillis();
                // Package names pass through WakeLockUtil, which nulls the list or the calling
                // package when it matches the one package name those helpers compare against.
                WakeLockEvent wakeLockEvent = new WakeLockEvent(currentTimeMillis, i, str2, i2, WakeLockUtil.stripGmsPackageNames(list), str, SystemClock.elapsedRealtime(), DeviceStateUtils.getDeviceState(context), str3, WakeLockUtil.nullIfGmsPackage(context.getPackageName()), DeviceStateUtils.getPowerPercentage(context), j, str4, false);
                sendWakeLockEvent(context, wakeLockEvent);
            }
        }
    }
}
