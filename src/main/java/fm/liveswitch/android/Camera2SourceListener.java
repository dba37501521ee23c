package fm.liveswitch.android;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

/** Lets an app adjust the camera's capture session and requests. */
public interface Camera2SourceListener {
    void onCameraCaptureSession(CameraCaptureSession session);
    void onCameraRequestBuilder(CaptureRequest.Builder builder);
}
