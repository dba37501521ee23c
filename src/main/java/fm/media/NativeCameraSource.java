/*
 * start opens the camera chosen by the event's device id and picks the preview size nearest the
 * target. It then reports the chosen config and device, registers with the preview, and starts
 * previewing. stop undoes these steps and releases the camera. Each frame's rotation combines the
 * sensor orientation with displayRotation, which stays 0 until setRotation is called.
 */
package fm.media;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

import java.util.List;

/**
 * Capture with the legacy camera API: NV21 preview frames handed to the event with the rotation
 * that makes them upright. Inputs are camera indexes.
 */
@SuppressWarnings("deprecation")
public class NativeCameraSource {
    private final NativeCameraPreview preview;
    private final NativeCameraSourceEvent delegate;
    private Camera camera;
    private int cameraIndex;
    private int displayRotation;
    private boolean mirrorPreview = true;
    /**
     * Owned by this class: created only when the preview has no texture yet, and released by stop.
     */
    private SurfaceTexture dummyTexture;

    public NativeCameraSource(NativeCameraPreview preview, NativeCameraSourceEvent delegate) {
        this.preview = preview;
        this.delegate = delegate;
    }

    /**
     * Returns the first camera index with the given facing, or -1 when none matches, including on
     * a device with no cameras.
     */
    private static int findFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public int getBackDeviceNumber() {
        return findFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public int getFrontDeviceNumber() {
        return findFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public String[] getInputNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < names.length; i++) {
            Camera.getCameraInfo(i, info);
            // Any camera that is not front-facing is labelled back-facing, so labels repeat when a
            // device has two back cameras.
            names[i] = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "Front-Facing Camera" : "Back-Facing Camera";
        }
        return names;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean getMirrorPreview() {
        return mirrorPreview;
    }

    public void setMirrorPreview(boolean value) {
        mirrorPreview = value;
    }

    /**
     * A null display returns false and keeps the previous rotation. Unrecognized rotation values
     * fall back to 0.
     */
    public boolean setRotation(Display display) {
        if (display == null) {
            return false;
        }
        switch (display.getRotation()) {
            case Surface.ROTATION_90: displayRotation = 90; break;
            case Surface.ROTATION_180: displayRotation = 180; break;
            case Surface.ROTATION_270: displayRotation = 270; break;
            default: displayRotation = 0;
        }
        return true;
    }

    /**
     * Front cameras are mirrored, so the display rotation is added to the sensor orientation; for
     * back cameras it is subtracted. A front sensor at 270 with the display at 90 gives 0. A back
     * sensor at 90 with the display at 270 gives (90-270+360)%360 = 180.
     */
    private int frameRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Queried on every frame, so the result follows the current displayRotation and
        // cameraIndex.
        Camera.getCameraInfo(cameraIndex, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + displayRotation) % 360;
        }
        return (info.orientation - displayRotation + 360) % 360;
    }

    public void start() throws Exception {
        String id = delegate.getInputDeviceId();
        // An id that does not parse as an integer throws NumberFormatException. With no id, the
        // front camera is used, or index 0 when there is none, since max(-1, 0) is 0.
        cameraIndex = id != null ? Integer.parseInt(id) : Math.max(getFrontDeviceNumber(), 0);
        camera = Camera.open(cameraIndex);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Picks the supported size with the smallest summed width and height distance from
                // the target, and ties keep the earlier size. For a 640x480 target, 640x360
                // (distance 120) beats 800x600 (distance 280).
                if (best == null || Math.abs(size.width - delegate.getTargetWidth()) + Math.abs(size.height - delegate.getTargetHeight()) < Math.abs(best.width - delegate.getTargetWidth()) + Math.abs(best.height - delegate.getTargetHeight())) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Falls back to the target size when the camera listed no supported sizes.
        final int width = best != null ? best.width : delegate.getTargetWidth();
        final int height = best != null ? best.height : delegate.getTargetHeight();
        // Reports the target frame rate rounded to an integer; no frame rate is configured on the
        // camera here.
        delegate.onSelectedVideoConfig(width, height, (int) Math.round(delegate.getTargetFrameRate()));
        String[] names = getInputNames();
        // The bounds check keeps an index past the camera count from throwing; the label is then
        // empty.
        delegate.setInputDeviceId(Integer.toString(cameraIndex), cameraIndex < names.length ? names[cameraIndex] : "");
        // Registering first lets a later onSurfaceTextureAvailable move the preview onto the
        // view's texture.
        preview.setCamera(this);
        SurfaceTexture texture = preview.getCameraView().getSurfaceTexture();
        if (texture == null) {
            // The legacy API needs a preview target before startPreview, so a placeholder texture
            // stands in until the view's texture exists.
            dummyTexture = new SurfaceTexture(0);
            texture = dummyTexture;
        }
        camera.setPreviewTexture(texture);
        // width and height are the final values captured above, so every frame reports the size
        // chosen at start.
        camera.setPreviewCallback((data, cam) -> delegate.onMedia(data, width, height, frameRotation()));
        camera.startPreview();
    }

    /**
     * Clearing the field first keeps getCamera from handing out a camera that is being released.
     * Removing the callback before stopping keeps frames from arriving during the release.
     */
    public void stop() {
        Camera c = camera;
        camera = null;
        if (c != null) {
            c.setPreviewCallback(null);
            c.stopPreview();
            c.release();
        }
        // The cast selects the legacy overload of setCamera.
        preview.setCamera((NativeCameraSource) null);
        // The placeholder texture is released only after the camera has stopped previewing onto
        // it.
        if (dummyTexture != null) {
            dummyTexture.release();
            dummyTexture = null;
        }
    }
}
