package wakelock;

import android.content.ComponentName;

/** Where wake-lock stats events are sent. */
public class StatsConstants {
    public static final ComponentName SERVICE_COMPONENT = new ComponentName("com.google.android.gms", "com.google.android.gms.common.stats.GmsCoreStatsService");
}
