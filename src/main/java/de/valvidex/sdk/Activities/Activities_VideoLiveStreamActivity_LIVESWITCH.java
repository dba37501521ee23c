package de.valvidex.sdk.Activities;

import android.widget.Toast;

import camera.CameraFacing;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.SdkEventListener;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;

/**
 * The video ident screen: the waiting room and capture steps of the base class, and the call with
 * the agent, which starts once the backend puts the customer in REQUESTED_CHAT. It also receives
 * the events of the SDK (progress, cancel, result, ...).
 */
public class Activities_VideoLiveStreamActivity_LIVESWITCH extends Activities_VideoLiveStreamActivity_Super
        implements SdkEventListener {
    private static final String TAG = "Activities_VideoLiveStreamActivity_LIVESWITCH";

    /** Compared with SdkConfig.selectedIndex: the waiting screen shows up to this value. */
    @Override
    protected int getLayoutResource() {
        return LayoutIds.videoLiveStream;
    }

    /** An agent takes the call: the call connects. */
    @Override
    protected void initLayout() {
        startCall();
    }

    /** The video connection was set up ahead: the call connects at once. */
    @Override
    protected void onCallReady() {
        startCall();
    }

    private void startCall() {
        bindRecordingService();
        startWebSocket(true);
        setStreamingActive(true);
    }

    /** The agent step is on screen: the customer state is read to learn when the call starts. */
    public void onAgentWaitingShown() {
        checkCustomerStatus(this, this, true);
    }

    @Override
    public void onProgress(int percent) {
        getProgressView(this).setProgress(percent);
    }

    @Override
    public void onSuccess() {
        finishWithResult(2);
    }

    @Override
    public void onCancel() {
        finishWithResult2(3);
    }

    @Override
    public void onErrorText(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRetry() {
        checkCustomerStatus(this, this, true);
    }

    @Override
    public void onStatusUpdate(String status) {
        AppLogger.info(TAG, "status " + status);
    }

    @Override
    public void onFinish() {
        finishIdentification(2);
    }

    @Override
    public void onUpload(byte[] data, String mimeType) {
        sendBytes(data, CaptureTypes.CaptureStep.agent);
    }

    @Override
    public void onConfirm(Boolean confirmed) {
        if (Boolean.TRUE.equals(confirmed)) {
            onSuccess();
        } else {
            onCancel();
        }
    }

    /** The user leaves the call for now: the identification can be restarted with the same token. */
    @Override
    public void onPauseRequest() {
        setStreamingActive(false);
        finishWithResult2(5);
    }

    /** Activity.onStart and the listener's onStart are one method here. */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStepChanged(int step) {
        AppLogger.info(TAG, "step " + step);
    }

    @Override
    public void onResult(CameraFacing facing) {
        AppLogger.info(TAG, "camera " + facing);
    }

    @Override
    public void onCallCancelled() {
        setStreamingActive(false);
        finishWithResult2(3);
    }
}
