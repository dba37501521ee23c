/*
 * Records once, at construction, whether the camera's quirk set contains
 * Preview3AThreadCrashQuirk, and hands back that fixed flag; later changes to the set are not
 * seen.
 */
package camera.workaround;

import core.QuirkSet;

import androidx.camera.camera2.internal.compat.quirk.Preview3AThreadCrashQuirk;

/**
 * Tells whether the camera is affected by {@link Preview3AThreadCrashQuirk}.
 */
public class Preview3AThreadCrashWorkaround {
    private final boolean preview3AThreadCrash;

    public Preview3AThreadCrashWorkaround(QuirkSet cameraQuirks) {
        preview3AThreadCrash = cameraQuirks.contains(Preview3AThreadCrashQuirk.class);
    }

    public boolean getPreview3AThreadCrash() {
        return preview3AThreadCrash;
    }
}
