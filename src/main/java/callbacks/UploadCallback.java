package callbacks;

import de.valvidex.sdk.util.CaptureTypes;

/** Progress of the upload of a captured document or selfie. */
public interface UploadCallback {
    void onFailure(boolean fromInteraction);

    void onStepCompleted(CaptureTypes.CaptureStep captureStep);

    void onDismissDialog();

    void onFrontSideUploaded();

    void onRetry();

    void onShowOptions();
}
