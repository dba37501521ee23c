/*
 * Two-way contract between the Camera2 source and its owner. The source logs messages, hands out
 * the capture session and request builder for adjustment, and raises filled image buffers. The
 * owner supplies buffers sized per plane, the target frame rate and size, and an input device id,
 * whose lookup may throw.
 */
package fm.media;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

public interface NativeCamera2SourceEvent {
    void onInfoMessageLogged(String message);
    void onErrorMessageLogged(String message);
    void onErrorMessageLogged(String message, Exception ex);
    void onDebugMessageLogged(String message, Exception ex);
    void onCameraCaptureSession(CameraCaptureSession session);
    void onCameraRequestBuilder(CaptureRequest.Builder builder);
    NativeCamera2Source.NativeImageBuffer getBuffer(int yBufferLength, int uBufferLength, int vBufferLength);
    void raiseImageBuffer(NativeCamera2Source.NativeImageBuffer image);
    double getTargetFrameRate();
    int getTargetWidth();
    int getTargetHeight();
    String getInputDeviceId() throws Exception;
}
