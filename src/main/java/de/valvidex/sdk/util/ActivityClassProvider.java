package de.valvidex.sdk.util;

import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;

/** The activity that the ongoing notification of the video call opens. */
public final class ActivityClassProvider {
    private ActivityClassProvider() {
    }

    public static Class<?> getActivityClass() {
        return Activities_VideoLiveStreamActivity_LIVESWITCH.class;
    }
}
