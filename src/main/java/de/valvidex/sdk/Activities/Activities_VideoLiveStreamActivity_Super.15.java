package de.valvidex.sdk.Activities;

import base.BaseActivity;
import base.CameraPreviewController;
import callbacks.ApprovalPhrasesCallback;
import callbacks.ConfirmationCodeCallback;
import callbacks.ConfirmationRequestCallback;
import callbacks.ErrorResponseHandler;
import callbacks.ResultCallback;
import callbacks.SessionManager;
import callbacks.SmsConfirmationCallback;
import callbacks.StreamListener;
import callbacks.UploadCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import camera.CameraManager2;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.ResourceIdsSecondary;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.models.Models_ApprovalPhrase;
import de.valvidex.sdk.models.Models_ApprovalPhraseURL;
import de.valvidex.sdk.util.Analytics;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.util.ErrorFormatter;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.views.ESignatureOverlayView;
import app.http.ApiError;
import imaging.ImageCompressor;
import app.ui.SuggestionAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity
        implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

    private Button confirmButton;
    public TextView agentInfoText;
    public TextView titleText;
    public TextView subtitleText;
    public TextView hintText;
    public TextView statusText;
    public Button retakeButton;
    public Context context;
    EditText codeInput;
    private Button resendButton;
    Context mActivityContext;
    public WebView contractWebView;
    public LottieAnimationView waitingAnimation;
    public ServiceConnection serviceConnection;
    public ImageView logoImage;
    private EditText phoneInput;
    public RelativeLayout overlayLayout;
    private EditText emailInput;
    public FrameLayout cameraFrame;
    public FrameLayout contentFrame;
    CameraPreviewController identService;
    public ProgressBar loadingBar;
    SessionManager callHandler;
    public ProgressBar statusProgressBar;
    private Button submitButton;
    ConfirmationCodeCallback agentCallback;
    private Button skipButton;
    UploadCallback uploadListener;
    private NotificationManager notificationManager;
    private TextView errorText;
    ApprovalPhrasesCallback pushCallback;
    public LinearLayout actionsLayout;
    ResultCallback actionCancelCallback;
    public LinearLayout accountLayout;
    StreamListener cameraListener;
    public LinearLayout agentLayout2;
    ConfirmationRequestCallback streamCallbacks;
    private CompletionHelper completionHelper;
    public LinearLayout buttonLayout;
    SmsConfirmationCallback uiStateHandler;
    private ESignatureOverlayView signatureOverlay;
    public LinearLayout backPanel;
    ErrorResponseHandler connectionHelper;
    public LinearLayout faceLayout;
    ResultCallback audioTrackHolder;
    public LinearLayout agentLayout3;
    public ConstraintLayout constraintContainer;
    LottieAnimationView loadingAnimation;
    public View cameraPreviewContainer;
    public TextView headerText;
    public CameraManager2 cameraManager;
    LinearLayout contentLayout;
    LinearLayout backIdContainer;
    LinearLayout buttonLayout2;
    public LinearLayout footerContainer;
    private EditText firstCodeInput;
    LinearLayout nfcLayout;
    public LinearLayout buttonContainer;
    private EditText secondCodeInput;
    LinearLayout agentLayout4;
    public LinearLayout agentContainer;
    LinearLayout checkBackContainer;
    public LinearLayout actionLayout;
    public LinearLayout agentWaitingPanel;
    ConstraintLayout contentLayout3;
    public TextView timerText;
    private ImageView backgroundImage;
    public LottieAnimationView checkAnimation;
    public TextView counterText;
    public BottomSheetDialog bottomSheet;
    public LottieAnimationView errorAnimation;
    private long startTime2;
    public LottieAnimationView successAnimation;
    public TextView dateText;
    public LottieAnimationView checkmarkAnimation;
    public LottieAnimationView agentIdleAnimation;
    private TextView infoText;
    public TextView messageText;
    private TextView detailText;
    public LottieAnimationView signingAnimation;
    public TextView agentNameText;
    public TextView agentDesc4Text;
    private Button cancelButton;
    public TextView footerText;
    public boolean isActive = false;
    public boolean isPaused = false;
    private long lastClickTime = 0L;
    public boolean isAgentMode = false;
    public boolean isCallStarted = false;
    public boolean isDestroyed = false;
    private final ArrayList approvalPhraseList;
    public String backFileName;
    public String backImagePath;
    private boolean chatRemoved;
    public Runnable pendingRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Results from a previous run are reset so they do not carry over into this screen.
        SdkConfig.phoneVerified = false;
        startTime2 = System.currentTimeMillis();
        context = this;
        isDestroyed = false;
        isAgentMode = false;
        // Keeps the display on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SdkConfig.lastErrorCode = -1;
        SdkConfig.lastStatusCode = -1;
        // The event is not tracked when entering in preview or restart mode.
        if (!(SdkConfig.isPreviewing || SdkConfig.isRestarting)) {
            Analytics.trackEvent("Waiting for an agent screen shown", "EVENT_WAITING_FOR_AN_AGENT_SCREEN_SHOWN", "Waiting for an agent", "Screen", null);
        }
        this.initViews();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // With skipIntro, exactly one flag is set from the permission pair. The else branch covers
        // both cases without camera permission.
        if (SdkConfig.skipIntro) {
            if (SdkConfig.hasMicPermission && SdkConfig.hasCameraPermission) {
                SdkConfig.isRestarting = true;
            } else if (!SdkConfig.hasMicPermission && SdkConfig.hasCameraPermission) {
                SdkConfig.idValid = true;
            } else {
                SdkConfig.ageVerified = true;
            }
        }
        // The application context keeps the controller from holding this activity.
        identService = new CameraPreviewController(getApplicationContext());

        callHandler = new SessionManager() {
            @Override
            public void onFallbackToSms(String companyId, String transactionToken) {
                identService.requestSmsConfirmation(companyId, transactionToken, null, uiStateHandler);
            }

            @Override
            public void onConfirmed() {
                closeNotifyInputPanel();
                onPushPanelClosed();
            }
        };

        agentCallback = new ConfirmationCodeCallback() {
            @Override
            public void onSuccess() {
                if (SdkConfig.skipIntro && SdkConfig.isDebugLog) {
                    getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningProgressContainerVisible(true);
                    getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningSuccessContainerVisible(true);
                    if (SdkConfig.isLivenessRunning) {
                        // Handler() binds to the calling thread's Looper, so this callback must
                        // run on a Looper thread. finishIdentification(2) runs 2000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishIdentification(2);
                            }
                        }, 2000L);
                    }
                    // Returning here skips the generic success UI further down.
                    return;
                }
                if (SdkConfig.isPreviewing && !SdkConfig.skipIntro) {
                    showContactInput(false);
                    cameraPreviewContainer.setVisibility(View.VISIBLE);
                    agentLayout2.setVisibility(View.GONE);
                    agentLayout4.setVisibility(View.GONE);
                    checkBackContainer.setVisibility(View.GONE);
                    agentDesc4Text.setVisibility(View.VISIBLE);
                    agentInfoText.setVisibility(View.VISIBLE);
                    codeInput.setVisibility(View.GONE);
                    if (SdkConfig.isDebugOverlay) {
                        agentLayout3.setVisibility(View.GONE);
                        agentContainer.setVisibility(View.VISIBLE);
                    }
                    agentDesc4Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),
                            "js.mobile.videoidentplus.take.agent.desc.6", Integer.valueOf(SdkStrings.takeAgentDesc6)));
                    agentInfoText.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    backIdContainer.setVisibility(View.GONE);
                    buttonLayout2.setVisibility(View.GONE);
                    nfcLayout.setVisibility(View.GONE);
                    return;
                }
                // Outside the two cases above, the camera is hidden, the completion and waiting
                // views are shown, and then removeChatButton(true) is called.
                getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                getCompleteIdentificationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                getWaitingView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "sendConfirmationCode REST Call was successful");
                removeChatButton(true);
            }

            @Override
            public void onError(final ApiError apiError, String errorMessage, String error, int statusCode) {
                // This path shows a dialog with a fixed 500 code and returns before any wrong-code
                // counting. audioTrackHolder only logs.
                if (SdkConfig.skipIntro && SdkConfig.isDebugLog && !SdkConfig.isDemoMode) {
                    ViewUtils.showErrorDialog(context, 500, false, null, errorMessage, true, false, "");
                    audioTrackHolder.onSuccess();
                    return;
                }
                if (SdkConfig.skipIntro && SdkConfig.isDebugLog) {
                    // A wrong one-time code counts towards the attempt limit
                    setWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this,
                            statusCode == 400 && error.equals("WRONG_CONFIRMATION_TOKEN")
                                    ? getWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this) + 1
                                    : getWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this));
                    getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                    getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningProgressContainerVisible(false);
                } else if (!errorMessage.equals("")) {
                    errorMessage = ErrorFormatter.format(errorMessage);
                }
                // A count above 2, so the third wrong code, swaps the error dialog for the waiting
                // screen. The count only grows in the skipIntro and isDebugLog branch above; in
                // other flows this check reads whatever count is already stored.
                if (getWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this) > 2) {
                    showWaitingScreen();
                } else {
                    if (SdkConfig.skipIntro && SdkConfig.isDebugLog) {
                        String message = SdkStrings.getMessageOrDefault(getApplicationContext(), "js.signing.native.consentProtocol.confirmationToken.wrongOtpCode", SdkStrings.wrongOtpCode);
                        // Every {…} group in the message is replaced with the attempts left, 3
                        // minus the wrong-code count. After one wrong code the text shows 2, and
                        // after two it shows 1.
                        message = message.replaceAll("\\{.*?\\}", String.valueOf(3 - getWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this)));
                        AlertDialog.Builder wrongOTPAlertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, ResourceIdsSecondary.alertDialogTheme))
                                .setMessage(message)
                                .setPositiveButton(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.common.ok", Integer.valueOf(SdkStrings.commonOk)), (dialog, which) -> {
                                    dialog.cancel();
                                });
                        // The dialog is only created while the context is an Activity that is not
                        // finishing. Showing a window on a finishing activity fails.
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            AlertDialog wrongOTPDialog = wrongOTPAlertDialogBuilder.create();
                            ViewUtils.showDialog(wrongOTPDialog);
                        }
                    } else {
                        // The API status code is used when present, with 0 as the fallback. Either
                        // dialog is shown only while isActive. The last argument is true when
                        // streaming is not active.
                        if (apiError.getStatus() != null) {
                            if (isActive) {
                                ViewUtils.showApiErrorDialog(context, apiError
                                                .getStatus()
                                                .getCode(), true, errorMessage, error,
                                        !isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this));
                                return;
                            }
                        }
                        if (isActive) {
                            ViewUtils.showApiErrorDialog(context, 0, true, errorMessage, error,
                                    !isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this));
                        }
                    }
                }
            }

            @Override
            public void init() {
                getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningProgressContainerVisible(true);
                getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningNativeContentVisible(false);
                getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
            }
        };

        uploadListener = new UploadCallback() {
            @Override
            public void onFailure(boolean fromInteraction) {
                showErrorScreen(fromInteraction);
            }

            @Override
            public void onStepCompleted(CaptureTypes.CaptureStep captureStep) {
                // This is Activity.isDestroyed(), not the isDestroyed field. Upload results can
                // arrive after the activity is gone, and then no views are touched.
                if (isDestroyed()) {
                    return;
                }
                if (!SdkConfig.liveChecked) {
                    uploadListener.onDismissDialog();
                }
                if (captureStep.equals(CaptureTypes.CaptureStep.idfrontside)) {
                    if (SdkConfig.isPreviewing && SdkConfig.reroutingEnabled) {
                        constraintContainer.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (!SdkConfig.privacyAccepted) {
                        // The pending step is stored before it is shown, so the stored step and
                        // the visible step stay the same.
                        SdkConfig.pendingStep = CaptureTypes.CaptureStep.idbackside;
                        showCaptureStep(SdkConfig.pendingStep, false);
                        return;
                    }
                } else if (captureStep.equals(CaptureTypes.CaptureStep.idbackside)) {
                    // Here 1 is boxed to an Integer for equals(), so this matches only when
                    // confidenceScore holds an equal Integer. The same applies to every
                    // confidenceScore check below.
                    if (SdkConfig.confidenceScore.equals(1)) {
                        if (!SdkConfig.hasSound && SdkConfig.signatureValid) {
                            showCaptureStep(CaptureTypes.CaptureStep.agent, false);
                        } else if (faceLayout != null && constraintContainer != null) {
                            faceLayout.setVisibility(View.GONE);
                            constraintContainer.setVisibility(View.VISIBLE);
                            if (!SdkConfig.liveChecked) {
                                dismissDialog();
                            }
                        }
                    }
                    // Any score other than 0 continues here, including 1 after the block above.
                    // Without sound, or with a valid signature, it goes to the agent step;
                    // otherwise it records and shows the face step.
                    if (!SdkConfig.confidenceScore.equals(0)) {
                        if (!SdkConfig.hasSound) {
                            showCaptureStep(CaptureTypes.CaptureStep.agent, false);
                            return;
                        } else if (SdkConfig.signatureValid) {
                            showCaptureStep(CaptureTypes.CaptureStep.agent, false);
                            return;
                        }
                        SdkConfig.pendingStep = CaptureTypes.CaptureStep.face;
                        showCaptureStep(SdkConfig.pendingStep, false);
                        return;
                    } else if (faceLayout != null && constraintContainer != null) {
                        byte[] backImageBytes = ImageCompressor.Companion.compress(backImagePath, 90);
                        identService.uploadCapture(mActivityContext, Activities_VideoLiveStreamActivity_Super.this, backImageBytes, CaptureTypes.CaptureStep.face, uploadListener);
                        return;
                    }
                } else if (captureStep.equals(CaptureTypes.CaptureStep.face)) {
                    if (SdkConfig.confidenceScore.equals(0) || SdkConfig.confidenceScore.equals(1)) {
                        if (faceLayout != null && contentLayout3 != null) {
                            faceLayout.setVisibility(View.GONE);
                            dismissDialog();
                            // After a rotation liveChecked is cleared, so later callbacks in this
                            // listener dismiss the dialog again.
                            if (SdkConfig.isDeviceRotated) {
                                SdkConfig.liveChecked = false;
                            }
                        }
                    }
                    // Every face completion ends at the agent step, whatever the score.
                    showCaptureStep(CaptureTypes.CaptureStep.agent, false);
                }
            }

            @Override
            public void onDismissDialog() {
                dismissDialog();
            }

            @Override
            public void onFrontSideUploaded() {
                if (!SdkConfig.liveChecked) {
                    dismissDialog();
                }
                if (SdkConfig.confidenceScore.equals(2)) {
                    if (faceLayout != null && constraintContainer != null) {
                        faceLayout.setVisibility(View.GONE);
                        constraintContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Scores other than 0 and 1 go on to capture the back side. Scores 0 and 1 instead
                // upload the image from backFileName as the back side.
                if (!(SdkConfig.confidenceScore.equals(1) || SdkConfig.confidenceScore.equals(0))) {
                    dismissDialog();
                    SdkConfig.pendingStep = CaptureTypes.CaptureStep.idbackside;
                    showCaptureStep(SdkConfig.pendingStep, false);
                    return;
                }
                byte[] backImageBytes = ImageCompressor.Companion.compress(backFileName, 90);
                identService.uploadCapture(mActivityContext, Activities_VideoLiveStreamActivity_Super.this, backImageBytes, CaptureTypes.CaptureStep.idbackside, uploadListener);
            }

            @Override
            public void onRetry() {
                // Unlike the other handlers, this one has no null checks, so these views must
                // already be initialised.
                constraintContainer.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                actionsLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.GONE);
            }

            @Override
            public void onShowOptions() {
                // bottomSheet must be assigned before this callback fires.
                bottomSheet.show();
            }
        };

        pushCallback = new ApprovalPhrasesCallback() {
            @Override
            public void onPhrasesReady() {
                showApprovalPhrases(Activities_VideoLiveStreamActivity_Super.this);
            }

            @Override
            public void resetPhrases() {
                setApprovalPhrases(Activities_VideoLiveStreamActivity_Super.this, new ArrayList<>());
            }

            @Override
            public void onContractDownloaded(Q7.E_2 responseBody) throws IOException {
                // The whole body is read into memory and written to a file with a millisecond
                // timestamp in its name, so each download gets its own file. mkdir() may return
                // false when the directory already exists; the write still works. The path kept in
                // customerRef becomes the link target for the signature contract in
                // onPhrasesLoaded.
                if (responseBody != null) {
                    // Store the downloaded contract as a PDF in the app's files directory
                    byte[] contractBytes = readBytes(responseBody.byteStream());
                    String filesDir = getFilesDir().toString();
                    new File(getFilesDir() + "/IDnow").mkdir();
                    String fileName = "/IDnow-File-" + System.currentTimeMillis() + ".pdf";
                    String directory = filesDir + "/IDnow";
                    OutputStream stream = new FileOutputStream(directory + fileName);
                    stream.write(contractBytes);
                    stream.close();
                    SdkConfig.customerRef = directory + fileName;
                    showESignContractScreen();
                    return;
                }
                // A null body still opens the contract screen, with customerRef left unchanged.
                showESignContractScreen();
            }

            @Override
            public ClickableSpan createLinkSpan(String link) {
                return createApprovalLinkSpan(link);
            }

            @Override
            public void onPhrasesLoaded() {
                // This map is created once per load and shared by all phrases. A label collected
                // from an earlier phrase is therefore also linked wherever it appears in a later
                // phrase's text.
                Map<String, String> linkMap = new HashMap<>();
                if (SdkConfig.approvalPhrases != null) {
                    statusProgressBar.setVisibility(View.INVISIBLE);
                    // customerRef must be non-null here, or toString() throws before any phrase is
                    // added.
                    AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "onSuccess implementView  : " + SdkConfig.approvalPhrases.toString() + " " + SdkConfig.customerRef.toString());
                    // Clears the list before rebuilding it, so repeated loads do not duplicate
                    // phrases.
                    pushCallback.resetPhrases();
                    for (Models_ApprovalPhrase phrase : SdkConfig.approvalPhrases) {
                        // A phrase missing its name, translation key or value is left out
                        // entirely.
                        if (phrase.getName() != null && phrase.getTranslationKey() != null && phrase.getValue() != null) {
                            AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "Approval phrases : " + phrase.toString());
                            // Removes everything from a '<' up to the nearest '>', so "<b>Yes</b>"
                            // becomes "Yes".
                            String phraseValue = phrase.getValue().replaceAll("\\<.*?>", "");
                            SpannableString spannableString = new SpannableString(phraseValue);
                            if (!(phrase.getUrls() == null || phrase.getUrls().isEmpty())) {
                                AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "Approval phrases urls : " + phrase.getUrls().toString());
                                for (String key : phrase.getUrls().keySet()) {
                                    Models_ApprovalPhraseURL phraseUrl = phrase.getUrls().get(key);
                                    String url = "";
                                    String label = "";
                                    if (phraseUrl != null) {
                                        url = phraseUrl.getLink();
                                        label = phraseUrl.getLabel();
                                        String action = phraseUrl.getAction();
                                        boolean isAction = false;
                                        if (action != null && action.equals("DOWNLOAD_SIGNATURE_CONTRACT")) {
                                            isAction = true;
                                        }

                                        // The contract link is swapped for the locally stored file
                                        // path only when the label is exactly "Signature Contract"
                                        // and the action is DOWNLOAD_SIGNATURE_CONTRACT. label
                                        // must be non-null whenever phraseUrl is.
                                        if (label.equals("Signature Contract") && isAction) {
                                            url = SdkConfig.customerRef;
                                        }
                                    }
                                    // Replace the $(...) placeholder naming this key with the link label
                                    Matcher matcher = Pattern.compile("\\$\\(.*?\\)").matcher(phraseValue);
                                    linkMap.put(label, url);
                                    while (matcher.find()) {
                                        if (matcher.group().contains(key)) {
                                            phraseValue = phraseValue.replace(matcher.group(), phraseUrl.getLabel());
                                        }
                                    }
                                }
                                // The span string is rebuilt from the final text, because the
                                // placeholder replacements change the character offsets.
                                spannableString = new SpannableString(phraseValue);
                                for (Map.Entry<String, String> entry : linkMap.entrySet()) {
                                    // Only the first occurrence of each label gets a link, and
                                    // labels absent from this phrase are skipped. In "Accept
                                    // Terms", the label "Terms" gives start 7 and end 12.
                                    int start = phraseValue.indexOf(entry.getKey());
                                    if (start < 0) {
                                        continue;
                                    }
                                    int end = start + entry.getKey().length();
                                    spannableString.setSpan(pushCallback.createLinkSpan(entry.getValue()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "Approval phrase " + phrase.getName());
                            AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "   " + phrase.getTranslationKey() + " -> " + phrase.getValue());
                            pushCallback.addPhrase(spannableString);
                        }
                    }
                }
                // This runs even when approvalPhrases is null. The list is then not reset and
                // keeps its previous contents.
                pushCallback.onPhrasesReady();
            }

            @Override
            public void addPhrase(SpannableString spannableString) {
                getApprovalPhrases(Activities_VideoLiveStreamActivity_Super.this).add(spannableString);
            }
        };

        actionCancelCallback = new ResultCallback() {
            @Override
            public void onSuccess() {
                ((Activities_VideoLiveStreamActivity_Super) context).finishWithResult2(3);
            }

            @Override
            public void onFailure() {
                markSigningStarted(3);
            }
        };

        audioTrackHolder = new ResultCallback() {
            @Override
            public void onSuccess() {
                AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "Identification canceled api call success");
            }

            @Override
            public void onFailure() {
                AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "Identification canceled api call failed");
            }
        };

        cameraListener = new StreamListener() {
        };

        streamCallbacks = new ConfirmationRequestCallback() {
            @Override
            public void requestConfirmation() {
                // Only the step name "SMS" selects SMS confirmation; every other name uses push.
                // currentStepName must be non-null.
                if (SdkConfig.currentStepName.equals("SMS")) {
                    identService.requestSmsConfirmation(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), null, uiStateHandler);
                } else {
                    identService.requestPushConfirmation(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), callHandler);
                }
            }

            @Override
            public void requestConfirmation(SessionHandler sessionHandler) {
                if (SdkConfig.currentStepName.equals("SMS")) {
                    identService.requestSmsConfirmation(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), sessionHandler, uiStateHandler);
                } else {
                    identService.requestPushConfirmation(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), callHandler);
                }
            }
        };

        uiStateHandler = new SmsConfirmationCallback() {
            private void onDoneClicked(View view) {
                exitToEntry();
            }

            @Override
            public void onConfirmed() {
                if (SdkConfig.isPreviewing) {
                    // The task is finished right after the request, without waiting for
                    // actionCancelCallback.
                    identService.confirmCompletion(null, actionCancelCallback);
                    finishAndRemoveTaskWithResult();
                } else {
                    closeNotifyInputPanel();
                    onPushPanelClosed();
                }
            }

            @Override
            public void onSmsSent(SessionHandler sessionHandler) {
                // With automatic SMS confirmation the session is completed at once. Otherwise the
                // done layout is shown and its button exits.
                if (SdkConfig.autoSmsConfirmation && sessionHandler != null) {
                    sessionHandler.complete();
                } else {
                    ((LinearLayout) findViewById(ViewIds.smsConfirmationDoneLayout)).setVisibility(View.VISIBLE);
                    getExplanationView(Activities_VideoLiveStreamActivity_Super.this).getNotifyViaPushView().setMiddlePanelVisible(false);
                    getExplanationView(Activities_VideoLiveStreamActivity_Super.this).getNotifyViaPushView().setWaitScreenSmsConfirmationDoneOnClickListener(view -> onDoneClicked(view));
                }
                // In preview mode the exit happens only if backPanel exists.
                if (SdkConfig.isPreviewing) {
                    if (backPanel != null) {
                        backPanel.setVisibility(View.GONE);
                        exitToEntry();
                    }
                }
            }
        };
        connectionHelper = this::handleErrorResponse;
        // This path returns early. signatureOverlay and statusProgressBar must already be set by
        // initViews().
        if (SdkConfig.isLivenessRunning) {
            signatureOverlay.setVisibility(View.VISIBLE);
            signatureOverlay.setESigningPreparationContaoinerVisible(true);
            signatureOverlay.setESigningNativeContainerVisible(false);
            signatureOverlay.setESignWebViewContainerVisible(false);
            statusProgressBar.setVisibility(View.GONE);
            requestTransactionStatus();
            return;
        }
        // An unfinished restart shows the contract screen and returns, skipping everything below.
        if (SdkConfig.isRestarting && !SdkConfig.isCompleted) {
            if (constraintContainer != null) {
                constraintContainer.setVisibility(View.GONE);
            }
            showESignContractScreen();
            return;
        }
        // addressVerified is set only when none of the three flags is set. It feeds the preview
        // branch below.
        if (!(SdkConfig.skipIntro || SdkConfig.idValid || SdkConfig.isRestarting)) {
            SdkConfig.addressVerified = true;
        }
        // Branch order matters: the forced waiting list is checked first, then a taken photo, then
        // the group of verification flags.
        if (IDnowSDK.isForcedWaitingList() && SdkConfig.isPreviewing && !SdkConfig.isPhotoTaken && !SdkConfig.isFaceDetected) {
            statusProgressBar.setVisibility(View.GONE);
            checkPushNotificationPanel();
            openNotifyViaPushPanel();
        } else if (SdkConfig.isPreviewing && SdkConfig.isPhotoTaken) {
            statusProgressBar.setVisibility(View.GONE);
            resumeWaitingList();
        } else if ((SdkConfig.isPreviewing && SdkConfig.addressVerified) ||
                (SdkConfig.isPreviewing && SdkConfig.isCompleted) ||
                (SdkConfig.isPreviewing && SdkConfig.idValid) ||
                (SdkConfig.isPreviewing && SdkConfig.ageVerified && !SdkConfig.isRestarting)) {
            // The containers are looked up again here before they are hidden.
            overlayLayout = findViewById(ViewIds.overlayContainer);
            cameraFrame = findViewById(ViewIds.cameraContainer);
            contentFrame = findViewById(ViewIds.contentContainer);
            overlayLayout.setVisibility(View.GONE);
            cameraFrame.setVisibility(View.GONE);
            contentFrame.setVisibility(View.GONE);
            initViews2();
            if (SdkConfig.reroutingEnabled) {
                showReroutingDialog();
            }
        }
        if (SdkConfig.isRestarting && !SdkConfig.isCompleted) {
            if (constraintContainer != null) constraintContainer.setVisibility(View.GONE);
            showESignContractScreen();
        }
    }
}
