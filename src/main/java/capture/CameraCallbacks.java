package capture;

import androidx.camera.core.ImageProxy;

/** Callbacks of the camera wrapper. */
public final class CameraCallbacks {
    private CameraCallbacks() {
    }

    /** Receives the picture that {@code CameraManager2.takePicture} took, or the failure. */
    public abstract static class ImageCaptureCallback {
        public void onImageCaptured(ImageProxy image) {
        }

        public void onCaptureFailed(CaptureError error) {
        }
    }
}
