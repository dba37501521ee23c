/*
 * Replaces Camera.takePicture under Robolectric, so a capture hands the JPEG callback a frame from
 * DeviceCamera.jpegFrame. The frame depends on whether the last opened camera faces the front. The
 * shutter and raw callbacks are never invoked.
 */
package de.valvidex.sdk.steps;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import devicecamera.DeviceCamera;

/** Robolectric's camera, with the picture that the device stand-in takes. */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    /**
     * The real Camera that this shadow stands behind; it is passed to the callback as the camera
     * that took the picture.
     */
    @RealObject
    private Camera camera;

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The facing is read from whatever camera info the test registered for the last opened id.
        Camera.getCameraInfo(getLastOpenedCameraId(), info);
        jpeg.onPictureTaken(DeviceCamera.jpegFrame(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT), camera);
    }
}
