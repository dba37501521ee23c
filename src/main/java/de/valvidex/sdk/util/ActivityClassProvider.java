package de.valvidex.sdk.util;

/**
 * The activity that runs the video identification: the entry activity opens it, and the ongoing
 * notification of the video call brings it back.
 */
public final class ActivityClassProvider {

    public static final String ACTIVITY_CLASS_NAME =
            "de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH";

    private ActivityClassProvider() {
    }

    public static Class<?> getActivityClass() {
        try {
            return Class.forName(ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
