package androidx.camera.camera2.internal.compat.quirk;

import android.os.Build;

/** Stand-in for a CameraX quirk (CameraX is not served by the registry). */
public class RepeatingStreamConstraintForVideoRecordingQuirk {
    /** Whether this device is a Huawei Mate 9. */
    public static boolean d() {
        return "Huawei".equalsIgnoreCase(Build.BRAND) && "mha-l29".equalsIgnoreCase(Build.MODEL);
    }
}
