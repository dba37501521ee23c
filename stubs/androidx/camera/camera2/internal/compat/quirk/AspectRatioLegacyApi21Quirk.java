package androidx.camera.camera2.internal.compat.quirk;

/** Stand-in for a CameraX quirk (CameraX is not served by the registry). */
public class AspectRatioLegacyApi21Quirk {
    /** The aspect ratio to use instead: 2, the largest JPEG size's ratio. */
    public int d() {
        return 2;
    }
}
