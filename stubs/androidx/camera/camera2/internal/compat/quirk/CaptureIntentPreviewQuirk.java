package androidx.camera.camera2.internal.compat.quirk;

import core.QuirkSet;

/** Stand-in for a CameraX quirk (CameraX is not served by the registry). */
public interface CaptureIntentPreviewQuirk {
    /** Whether the set holds a quirk of this kind. */
    static boolean b(QuirkSet quirks) {
        return quirks.contains(CaptureIntentPreviewQuirk.class);
    }
}
