package de.valvidex.sdk.util;

import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;

/**
 * The activity that runs the video identification: the entry activity opens it, and the ongoing
 * notification of the video call brings it back.
 */
public final class ActivityClassProvider {

    private ActivityClassProvider() {
    }

    public static Class<?> getActivityClass() {
        return Activities_VideoLiveStreamActivity_LIVESWITCH.class;
    }
}
