/*
 * Callbacks an integrator implements to get SDK events, including progress, success, cancellation,
 * error text, raw uploaded bytes with a MIME type, and step changes.
 */
package de.valvidex.sdk;

import camera.CameraFacing;

public interface SdkEventListener {
    void onProgress(int percent);
    void onSuccess();
    void onCancel();
    void onErrorText(String message);
    void onRetry();
    void onStatusUpdate(String status);
    void onFinish();
    void onUpload(byte[] data, String mimeType);
    void onConfirm(Boolean confirmed);
    void onPauseRequest();
    void onStart();
    void onStepChanged(int step);
    void onResult(CameraFacing facing);
    void onCallCancelled();
}
