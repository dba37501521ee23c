package de.valvidex.sdk.util;

import android.content.Context;

/**
 * The pages shown while the user waits for an agent, in order: each has a status text and a
 * Lottie animation from the assets (or a remote one), or none, which shows a spinner instead.
 */
public enum WaitingPage {
    CONNECTING("js.mobile.connecting", Localization.resIdUpperK3, "waiting_connecting.json"),
    WAITING("js.mobile.ident.step.wait.long", Localization.resIdUpperR3, null);

    private final String textKey;
    private final int textRes;
    private final String animationFile;

    WaitingPage(String textKey, int textRes, String animationFile) {
        this.textKey = textKey;
        this.textRes = textRes;
        this.animationFile = animationFile;
    }

    public String getStatusText(Context context) {
        return Localization.getMessageOrDefault(context, textKey, textRes);
    }

    /** The animation asset of this page, or null when the page shows a spinner. */
    public String getAnimationFile(Context context) {
        return animationFile;
    }
}
