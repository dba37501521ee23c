/*
 * Picks a target aspect ratio value for a camera from its quirks. A
 * Nexus4AndroidLTargetAspectRatioQuirk found through b_2 wins first. Next comes an
 * AspectRatioLegacyApi21Quirk from the camera's own quirk set. If neither is present, the default
 * is 3.
 */
package camera.workaround;

import androidx.camera.camera2.internal.compat.quirk.AspectRatioLegacyApi21Quirk;
import androidx.camera.camera2.internal.compat.quirk.Nexus4AndroidLTargetAspectRatioQuirk;
import androidx.camera.camera2.internal.compat.quirk.a_2;
import androidx.camera.camera2.internal.compat.quirk.b_2;

import compat.CameraSpecs;

import core.QuirkSet;

/**
 * Returns the target aspect ratio of a camera as overridden by its quirks.
 */
public class AspectRatioWorkaround {
    public int getAspectRatioOverride(String cameraId, CameraSpecs cameraConfig) {
        Nexus4AndroidLTargetAspectRatioQuirk nexus4AndroidLSizesOverrideQuirk =
                (Nexus4AndroidLTargetAspectRatioQuirk) b_2.b(
                        Nexus4AndroidLTargetAspectRatioQuirk.class);
        if (nexus4AndroidLSizesOverrideQuirk != null) {
            return nexus4AndroidLSizesOverrideQuirk.d();
        }

        // Reached only when the first lookup gives null. Unlike that lookup, this one depends on
        // cameraId and cameraConfig.
        QuirkSet quirks = a_2.a(cameraId, cameraConfig);
        AspectRatioLegacyApi21Quirk aspectRatioLegacyApi21Quirk =
                (AspectRatioLegacyApi21Quirk) quirks.get(AspectRatioLegacyApi21Quirk.class);

        if (aspectRatioLegacyApi21Quirk != null) {
            return aspectRatioLegacyApi21Quirk.d();
        }

        // No quirk overrides the aspect ratio
        return 3;
    }
}
