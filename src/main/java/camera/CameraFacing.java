package camera;

/** Which camera a capture uses. */
public enum CameraFacing {
    FRONT, BACK
}
