package androidx.camera.camera2.internal.compat.quirk;

import android.os.Build;

/**
 * Stand-in for CameraX's device quirks (CameraX is not served by the registry): the quirk of the
 * given type when this device (Build) has it, else null.
 */
public class b_2 {
    public static Object b(Class<?> type) {
        if (type == Nexus4AndroidLTargetAspectRatioQuirk.class && "Nexus 4".equalsIgnoreCase(Build.MODEL) && Build.VERSION.SDK_INT == 21) {
            return new Nexus4AndroidLTargetAspectRatioQuirk();
        }
        if (type == RepeatingStreamConstraintForVideoRecordingQuirk.class && RepeatingStreamConstraintForVideoRecordingQuirk.d()) {
            return new RepeatingStreamConstraintForVideoRecordingQuirk();
        }
        return null;
    }
}
