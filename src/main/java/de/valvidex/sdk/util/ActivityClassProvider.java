package de.valvidex.sdk.util;

/** Names the activity that runs the video identification. */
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
