package core;

/** Stand-in for a CameraX capture surface tag (CameraX is not served by the registry). */
public interface CaptureTag {
}
