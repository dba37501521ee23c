package androidx.camera.camera2.internal.compat.quirk;

/** Stand-in for a CameraX quirk (CameraX is not served by the registry). */
public class TorchIsClosedAfterImageCapturingQuirk {
}
