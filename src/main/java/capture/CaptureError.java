package capture;

/** A failed picture: the camera could not be opened or gave no image. */
public class CaptureError extends Exception {
    public CaptureError(String message, Throwable cause) {
        super(message, cause);
    }
}
