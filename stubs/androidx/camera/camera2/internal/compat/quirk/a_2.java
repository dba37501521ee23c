package androidx.camera.camera2.internal.compat.quirk;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import compat.CameraSpecs;
import core.QuirkSet;

/**
 * Stand-in for CameraX's per-camera quirks (CameraX is not served by the registry): the legacy
 * aspect-ratio quirk on API 21 devices; no others.
 */
public class a_2 {
    public static QuirkSet a(String cameraId, CameraSpecs cameraSpecs) {
        List<Object> quirks = new ArrayList<Object>();
        if (Build.VERSION.SDK_INT == 21) {
            quirks.add(new AspectRatioLegacyApi21Quirk());
        }
        return new QuirkSet(quirks);
    }
}
