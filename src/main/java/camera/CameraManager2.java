/*
 * Opens one platform camera of the chosen facing, draws its preview through the PreviewView's
 * surface holder and takes single JPEG pictures, which it decodes into bitmaps. setFacing releases
 * any open camera and opens one of the new facing. startPreview does nothing while a camera is
 * open, and takePicture needs an open camera or it reports a failure. camera and cameraId are
 * shared state: stopPreview releases the camera and resets cameraId to -1, and rotationDegrees
 * reads cameraId both when the preview starts and when a picture is taken.
 */
package camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Surface;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;

import capture.CameraCallbacks;
import capture.CaptureError;

import java.io.IOException;

/**
 * Runs the preview of one camera (front or back) on a PreviewView and takes JPEG pictures, over
 * the platform camera API.
 */
@SuppressWarnings("deprecation")
public class CameraManager2 {
    private final Context context;
    private final Activity activity;
    private final PreviewView previewView;
    /**
     * Stays BACK until setFacing picks another camera.
     */
    private CameraFacing facing = CameraFacing.BACK;
    private Camera camera;
    /**
     * -1 means no camera chosen; startPreview picks an index and stopPreview resets it.
     */
    private int cameraId = -1;

    public CameraManager2(Context context, Activity activity, PreviewView previewView) {
        this.context = context;
        this.activity = activity;
        this.previewView = previewView;
    }

    /** Chooses the camera and runs its preview (a running preview moves to it). */
    public void setFacing(CameraFacing facing) {
        this.facing = facing;
        // The camera must be released first, because startPreview returns early while one is open
        // and would keep the old facing.
        stopPreview();
        startPreview();
    }

    public void startPreview() {
        if (camera != null) {
            return;
        }
        int wanted = facing == CameraFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                cameraId = i;
                break;
            }
        }
        // With no camera of the wanted facing, camera 0 is used; on a device without cameras
        // nothing opens and takePicture later reports "camera not started".
        if (cameraId < 0 && Camera.getNumberOfCameras() > 0) {
            cameraId = 0;
        }
        if (cameraId < 0) {
            return;
        }
        camera = Camera.open(cameraId);
        // Uses the display rotation at this moment; a later turn of the screen does not update the
        // preview.
        camera.setDisplayOrientation(rotationDegrees());
        try {
            camera.setPreviewDisplay(previewView.getSurfaceHolder());
        } catch (IOException e) {
            // The camera is released again so that a later startPreview can retry from scratch.
            stopPreview();
            return;
        }
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        cameraId = -1;
    }

    /** Takes one JPEG picture; the preview stops while the picture is taken and then goes on. */
    public void takePicture(final CameraCallbacks.ImageCaptureCallback callback) {
        if (camera == null) {
            callback.onCaptureFailed(new CaptureError("camera not started", null));
            return;
        }
        final int rotation = rotationDegrees();
        try {
            camera.takePicture(null, null, (data, cam) -> {
                // The platform stops the preview to take a picture, so it is restarted before the
                // image is decoded.
                cam.startPreview();
                // decodeByteArray gives null for data it cannot decode, which is reported as "no
                // image" just like missing data.
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    callback.onCaptureFailed(new CaptureError("no image", null));
                    return;
                }
                callback.onImageCaptured(new CapturedImage(bitmap, rotation));
            });
        } catch (RuntimeException e) {
            callback.onCaptureFailed(new CaptureError("picture failed", e));
        }
    }

    /** Degrees that the sensor image must turn to stand upright on the screen. */
    private int rotationDegrees() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor orientation 270 with ROTATION_0 gives (360 - 270 % 360) % 360
            // = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back example: orientation 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0; adding
        // 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Wraps the decoded bitmap and its rotation as an image that is also its own image info, for
     * callbacks that take an ImageProxy.
     */
    private static final class CapturedImage implements ImageProxy, ImageInfo {
        private final Bitmap bitmap;
        private final int rotation;

        CapturedImage(Bitmap bitmap, int rotation) {
            this.bitmap = bitmap;
            this.rotation = rotation;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            return rotation;
        }

        @Override
        public Bitmap toBitmap() {
            return bitmap;
        }

        /**
         * Nothing to release here; the bitmap is handed out as it is through toBitmap.
         */
        @Override
        public void close() {
        }
    }
}
