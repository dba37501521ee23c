package de.valvidex.sdk.Activities;

import android.app.PictureInPictureParams;
import android.view.ViewGroup;
import android.widget.Toast;

import callbacks.CustomerCallback;
import camera.CameraFacing;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.SdkEventListener;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.models.Models_ChatMessage;
import de.valvidex.sdk.models.Models_Customer;
import de.valvidex.sdk.util.CaptureTypes;
import fm.liveswitch.AudioConfig;
import fm.liveswitch.LayoutScale;
import fm.liveswitch.LocalMedia;
import fm.liveswitch.RemoteMedia;
import fm.liveswitch.VideoConfig;
import fm.liveswitch.WebSocketMediaConnection;
import fm.liveswitch.android.AudioRecordSource2;
import fm.liveswitch.android.AudioTrackSink;
import fm.liveswitch.android.Camera2Source;
import fm.liveswitch.android.CameraPreview;
import fm.liveswitch.android.ImageViewSink;

/**
 * The video ident screen: the waiting room and capture steps of the base class, and the call with
 * the agent, which starts once the backend puts the customer in REQUESTED_CHAT. It also receives
 * the events of the SDK (progress, cancel, result, ...).
 */
public class Activities_VideoLiveStreamActivity_LIVESWITCH extends Activities_VideoLiveStreamActivity_Super
        implements SdkEventListener {
    private static final String TAG = "Activities_VideoLiveStreamActivity_LIVESWITCH";

    /** The call's camera, microphone and agent streams; null while no call is open. */
    private WebSocketMediaConnection mediaConnection;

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
        if (isStreamingActiveOf(this) || !permissionFlow.hasAllPermissions()) {
            // the call runs already (the waiting poller still sees REQUESTED_CHAT), or the
            // permissions are not granted yet: a poll after the user's answers starts it
            return;
        }
        bindRecordingService();
        app.http.WebSocketManager.getInstance().setOnEvent(this::onBackendEvent);
        startWebSocket(true);
        setStreamingActive(true);
        openMediaConnection();
    }

    /**
     * An event of the backend's event connection: what the agent side asks of the screen, as JSON
     * {"type":t, ...}, t being stepScreen{step} (showStepScreen), captureStep{side: a CaptureStep
     * name, successful} (showCaptureStep), codeEntry (showCodeEntry), chat{text, name} (a message
     * of the agent), state{state} (updateStateView, e.g. 5: something went wrong), showStep{entry}
     * and returnToSigning{event} (the e-signing screens), finish{resultCode} (finishWithResult,
     * e.g. 5 or 7: restart with the same token). Events arrive on the UI thread.
     */
    private void onBackendEvent(String json) {
        try {
            org.json.JSONObject event = new org.json.JSONObject(json);
            switch (event.optString("type")) {
                case "stepScreen": showStepScreen(event.getString("step")); break;
                case "captureStep": showCaptureStep(CaptureTypes.CaptureStep.valueOf(event.getString("side")), event.optBoolean("successful")); break;
                case "codeEntry": showCodeEntry(); break;
                case "chat": onChatMessageReceived(new Models_ChatMessage(event.getString("text"), new java.util.Date(), "AGENT", event.optString("name"))); break;
                case "state": updateStateView(event.getInt("state")); break;
                case "showStep": showStep(event.getString("entry")); break;
                case "returnToSigning": returnToSigning(event.getString("event")); break;
                case "finish": if (!isFinishing()) finishWithResult(event.getInt("resultCode")); break;
                default: AppLogger.info(TAG, "unknown event " + json);
            }
        } catch (org.json.JSONException | IllegalArgumentException e) {
            AppLogger.info(TAG, "unreadable event " + json);
        }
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

    /** The user cancelled: the result says so, and no later result replaces it. */
    @Override
    public void onCancel() {
        cameraActive = true;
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
        closeMediaConnection();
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
        cameraActive = true;
        setStreamingActive(false);
        closeMediaConnection();
        finishWithResult2(3);
    }

    /**
     * The user leaves the screen during the call (home key): the call goes on in
     * picture-in-picture, and the ongoing notification brings the screen back.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (isStreamingActiveOf(this)) {
            bindKillNotificationService();
            enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    @Override
    public void onDestroy() {
        closeMediaConnection();
        super.onDestroy();
    }

    /**
     * Reads from the backend where the call's media goes, then streams the camera and microphone
     * there and shows the agent's video in the video container.
     */
    private void openMediaConnection() {
        identService.fetchCustomer(this, this, true, new CustomerCallback() {
            @Override
            public void onSuccess(Models_Customer customer) {
                if (mediaConnection != null || customer.getWmsUrl() == null || isFinishing()) {
                    return;
                }
                Activities_VideoLiveStreamActivity_LIVESWITCH activity = Activities_VideoLiveStreamActivity_LIVESWITCH.this;
                AudioConfig audio = new AudioConfig(48000, 2);
                LocalMedia local = new LocalMedia(new AudioRecordSource2(activity, audio),
                        new Camera2Source(new CameraPreview(activity, LayoutScale.Cover), new VideoConfig(640, 480, 30)));
                ImageViewSink agentVideo = new ImageViewSink(activity);
                getVideoContainerLayout(activity).addView(agentVideo.getView(),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mediaConnection = new WebSocketMediaConnection(local, new RemoteMedia(new AudioTrackSink(audio), agentVideo));
                mediaConnection.open(customer.getWmsUrl(), customer.getWmsAccessToken(), IDnowSDK.getTransactionToken());
            }

            @Override
            public void onError(Models_Customer customer) {
                AppLogger.info(TAG, "no media server for the call");
                setStreamingActive(false);
            }
        });
    }

    /** Hangs up the call's media, if a call is open. */
    private void closeMediaConnection() {
        if (mediaConnection != null) {
            mediaConnection.close();
            mediaConnection = null;
        }
    }

    static WebSocketMediaConnection getMediaConnection(Activities_VideoLiveStreamActivity_LIVESWITCH activity) {
        return activity.mediaConnection;
    }
}
