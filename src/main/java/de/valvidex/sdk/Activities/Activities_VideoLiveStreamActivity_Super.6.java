package de.valvidex.sdk.Activities;

import core.BaseActivity;
import core.CameraPreviewController;
import session.SessionManager;
import camera.CameraFacing;
import camera.CameraManager2;
import overlay.CaptureKind;
import app.ui.SuggestionAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DimenRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.ResourceFloatReader;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.util.Analytics;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;
import java.util.ArrayList;

/**
 * Base screen for the video live stream flow. It walks through ID front side, ID back side, selfie
 * and agent waiting, and also handles the capture retry/confirm layouts and the waiting-list
 * panel.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

    private Button secondaryButton;
    public TextView agentInfoText;
    public TextView counterView;
    public Context context;
    Context activityContext;
    public LottieAnimationView loadingAnimation;
    Button confirmCaptureButton;
    public TextView loadingText;
    public String sessionToken;
    Button cancelButton;
    public RelativeLayout documentLayout;
    public ImageView logoImage;
    public TextView messageText;
    private EditText codeInput;
    public RelativeLayout overlayLayout;
    public TextView subtitleText;
    private EditText phoneInput;
    public TextView footerText;
    public LinearLayout footerLayout;
    public RelativeLayout mainContainer;
    public FrameLayout contentFrame;
    CameraPreviewController identService;
    SessionManager callHandler;
    public ProgressBar progressBar;
    private Button actionButton;
    SharedPreferences preferences;
    private Button cancelWaitButton;
    protected boolean finished;
    public LinearLayout agentLayout2;
    private CompletionHelper completionHandler;
    public LinearLayout buttonLayout;
    private SessionHandler notifyView;
    private RelativeLayout headerLayout;
    public LinearLayout agentLayout3;
    private RelativeLayout bottomPanel;
    public ConstraintLayout constraintContainer;
    private CameraCutoutOverlayView cutoutOverlay;
    public TextView titleText;
    public View documentView;
    public TextView descriptionText;
    private ImageView closeImage;
    public TextView hintText;
    public CameraManager2 cameraController;
    public TextView statusText;
    LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    private ImageView backImage;
    LinearLayout backIdContainer;
    LinearLayout buttonLayout2;
    private EditText emailInput;
    private EditText chatInputEditText;
    LinearLayout nfcLayout;
    private FrameLayout previewFrame;
    LinearLayout agentLayout5;
    public LinearLayout agentContainer;
    LinearLayout agentLayout6;
    private Button submitButton;
    LinearLayout retakeLayout;
    private RelativeLayout chatPanelLayout;
    private LinearLayout bottomLayout4;
    private RelativeLayout waitingJumpLayout;
    public LottieAnimationView arrowAnimation;
    private ImageView chatImageView;
    public LottieAnimationView loadingAnimation2;
    private ImageView logoImage2;
    public LottieAnimationView frontCheckAnimation;
    public TextView agentTextLabel;
    public BottomSheetDialog feedbackSheet;
    private long startTime2;
    public LottieAnimationView successAnimation;
    private TextView counterLabel;
    public LottieAnimationView cameraAnimation;
    public TextView agentDesc4Text;
    private TextView waitingTimeoutTv;
    public TextView minutesText;
    public TextView agentNameText4;
    public TextView agentDesc3Text;
    public boolean isActive2 = false;
    public boolean isAgentMode = false;
    int selectedLanguageIndex = 0;
    private final ArrayList pendingItems;
    public long timeoutMillis;
    protected boolean documentReady;
    protected boolean contractRefreshed;
    public Runnable queueWaitTask;
    public Runnable countdownRunnable;

    /**
     * Shows the capture outcome for a step. On failure it shows the retry layout (agentLayout6)
     * and points the camera the right way. On success it stops the preview and offers retake or
     * confirm for the same step.
     */
    public void showCaptureResult(CaptureTypes.CaptureStep previousStep, Boolean wasSuccessful) {
        // Views are not touched once the activity is destroyed.
        if (isDestroyed()) return;

        dismissDialog();

        // wasSuccessful is a boxed Boolean and is unboxed here, so passing null throws
        // NullPointerException.
        if (!wasSuccessful) {
            logoImage.setImageBitmap(null);
            agentLayout5.setVisibility(View.GONE);
            agentLayout6.setVisibility(View.VISIBLE);
            cameraAnimation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared SdkConfig.currentPhotoSide is set before recreateDialog() runs,
                    // so the retry starts from the step that failed.
                    SdkConfig.currentPhotoSide = previousStep;
                    recreateDialog();
                }
            });

            createCaptureCallback(previousStep);

            // Only face and facefrontside use the front camera. Every other step, including both
            // ID sides, retries with the back camera.
            if (previousStep == CaptureTypes.CaptureStep.face || previousStep == CaptureTypes.CaptureStep.facefrontside) {
                cameraController.setFacing(CameraFacing.FRONT);
            } else {
                cameraController.setFacing(CameraFacing.BACK);
            }
            return;
        }

        // The preview is stopped only on success. The failure path keeps it running so the user
        // can capture again.
        cameraController.stopPreview();

        if (previousStep.equals(CaptureTypes.CaptureStep.face)) {
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(
                    getApplicationContext(), "js.mobile.videoidentplus.take.selfie.desc.2", SdkStrings.takeSelfieDesc2));
        } else {
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(
                    getApplicationContext(), "js.mobile.videoidentplus.take.image.desc", SdkStrings.takeImageDesc));
        }

        agentLayout5.setVisibility(View.VISIBLE);
        agentLayout6.setVisibility(View.GONE);

        retakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoImage.setImageBitmap(null);
                // Re-entering with false sends showCaptureResult back through its failure branch.
                // That brings back the capture controls and the camera facing for this step.
                showCaptureStep(previousStep, false);
            }
        });

        // Confirm reports the same step that was just captured.
        confirmCaptureButton.setOnClickListener(view -> onCaptureRequested(previousStep, view));
    }

    /**
     * Configures the screen for one step. Every capture branch ends in showCaptureResult with the
     * same flag, so camera facing and retry/confirm layouts always follow the step. The step
     * number shown is 1 for the front side, 2 for the back side and 3 for the selfie.
     */
    public void showCaptureStep(CaptureTypes.CaptureStep currentStep, boolean wasSuccessful) {
        if (isDestroyed()) return;

        dismissDialog();
        constraintContainer.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);

        if (currentStep.equals(CaptureTypes.CaptureStep.idfrontside)) {
            minutesText.setText("1");
            arrowAnimation.setVisibility(View.GONE);
            loadingAnimation2.setVisibility(View.GONE);
            frontCheckAnimation.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            backIdContainer.setVisibility(View.VISIBLE);
            buttonLayout2.setVisibility(View.VISIBLE);

            if (!SdkConfig.hasAdditionalStep) {
                nfcLayout.setVisibility(View.GONE);
            } else {
                nfcLayout.setVisibility(View.VISIBLE);
            }

            agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.front.title", SdkStrings.takeFrontTitle));
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.front.desc", SdkStrings.takeFrontDesc));

            // The camera button starts disabled at half opacity. The callback passed to
            // playAnimation is what enables the matching button once the hint animation ends.
            cameraAnimation.setEnabled(false);
            ViewUtils.applyTint(Color.parseColor(getResources().getString(ColorRes.primaryColor)), cameraAnimation, "Primary");
            cameraAnimation.setAlpha(0.5f);

            setOverlay(CaptureKind.Document);
            // Both ID-side animations use a fixed scale of 1.085. The selfie scale is read from a
            // dimension resource instead.
            cutoutOverlay.loadAnimation("animate_id_front_hand_zoom.json", 1.085f);
            cutoutOverlay.playAnimation(() -> enableSubmitButton());

            showCaptureResult(currentStep, wasSuccessful);

        } else if (currentStep.equals(CaptureTypes.CaptureStep.idbackside)) {
            logoImage.setImageBitmap(null);
            // Only java.lang.Error is caught here. It is logged and the step still continues,
            // while RuntimeExceptions propagate to the caller.
            try {
                cameraController.setFacing(CameraFacing.BACK);
            } catch (Error e) {
                AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Start camera preview failed", e);
            }

            arrowAnimation.setVisibility(View.VISIBLE);
            loadingAnimation2.setVisibility(View.GONE);
            frontCheckAnimation.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            backIdContainer.setVisibility(View.GONE);
            buttonLayout2.setVisibility(View.VISIBLE);

            if (!SdkConfig.hasAdditionalStep) {
                nfcLayout.setVisibility(View.GONE);
            } else {
                nfcLayout.setVisibility(View.VISIBLE);
            }

            minutesText.setText("2");
            agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.back.title", SdkStrings.takeBackTitle));
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.back.desc", SdkStrings.takeBackDesc));

            cameraAnimation.setEnabled(false);
            ViewUtils.applyTint(Color.parseColor(getResources().getString(ColorRes.primaryColor)), cameraAnimation, "Primary");
            cameraAnimation.setAlpha(0.5f);

            setOverlay(CaptureKind.Document);
            cutoutOverlay.loadAnimation("animate_id_back_hand_zoom.json", 1.085f);
            cutoutOverlay.playAnimation(() -> enablePrimaryButton());

            showCaptureResult(currentStep, wasSuccessful);

        } else if (currentStep.equals(CaptureTypes.CaptureStep.face)) {
            logoImage.setImageBitmap(null);
            arrowAnimation.setVisibility(View.VISIBLE);
            loadingAnimation2.setVisibility(View.VISIBLE);
            frontCheckAnimation.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            backIdContainer.setVisibility(View.GONE);
            buttonLayout2.setVisibility(View.GONE);
            nfcLayout.setVisibility(View.VISIBLE);

            minutesText.setText("3");
            agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.selfie.title", SdkStrings.takeSelfieTitle));
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.selfie.desc.1", SdkStrings.takeSelfieDesc1));

            cameraAnimation.setEnabled(false);
            ViewUtils.applyTint(Color.parseColor(getResources().getString(ColorRes.primaryColor)), cameraAnimation, "Primary");
            cameraAnimation.setAlpha(0.5f);

            setOverlay(CaptureKind.Selfie);
            ResourceFloatReader floatLoader = new ResourceFloatReader(this);
            float circleScale = floatLoader.readFloat(DimenRes.dividerDimenRes);
            cutoutOverlay.loadAnimation("animate_selfie_blink.json", circleScale);
            cutoutOverlay.playAnimation(() -> enableActionButton());

            showCaptureResult(currentStep, wasSuccessful);

        } else if (currentStep.equals(CaptureTypes.CaptureStep.agent)) {
            // isActive2 is set as soon as the agent step is shown, before either waiting branch
            // runs.
            isActive2 = true;
            Analytics.trackEvent("Waiting for an agent screen shown", "EVENT_WAITING_FOR_AN_AGENT_SCREEN_SHOWN", "Waiting for an agent", "Screen", null);

            if (SdkConfig.isNetworkSlow) {
                showWaitingListDialog();

                // The feedback sheet is shown only when neither stored context is an
                // Activities_AgentFeedbackActivity. Unlike dismissFeedbackSheet, there is no null
                // check, so feedbackSheet must already exist.
                if (!(this.activityContext instanceof Activities_AgentFeedbackActivity)) {
                    if (!(this.context instanceof Activities_AgentFeedbackActivity)) {
                        feedbackSheet.show();
                    }
                }
            }

            cameraAnimation.setVisibility(View.GONE);
            // Entering the agent step always sets emailVerified to TRUE, whichever branch follows.
            SdkConfig.emailVerified = Boolean.TRUE;

            // Both branches stop the preview, hide the cutout overlay and show the agent layout.
            // Only the non-mirrored branch sets the step counters and hides
            // agentLayout5/agentLayout6.
            if (SdkConfig.isMirrored) {
                cameraController.stopPreview();
                cutoutOverlay.setVisibility(View.GONE);
                contentFrame.setBackgroundColor(0);
                contentFrame.setVisibility(View.VISIBLE);
                documentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                bottomLayout4.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.VISIBLE);

                if (this.activityContext instanceof Activities_VideoLiveStreamActivity_LIVESWITCH) {
                    ((Activities_VideoLiveStreamActivity_LIVESWITCH) this.activityContext).onAgentWaitingShown();
                }

                agentContainer.setVisibility(View.VISIBLE);
                agentLayout3.setVisibility(View.GONE);
                agentLayout5.setVisibility(View.GONE);
                agentInfoText.setVisibility(View.GONE);

                agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));
                // The same agent title goes on both agentNameText4 and agentTextLabel.
                agentTextLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));
                agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.1", SdkStrings.takeAgentDesc1));
                agentInfoText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.connecting", SdkStrings.connecting));

                // Mode 0 is Context.MODE_PRIVATE. Missing keys read as false and "nothing", so a
                // fresh install always takes the waiting-list path when isBackSide is true.
                preferences = getApplicationContext().getSharedPreferences("waiting", 0);
                SdkConfig.isSmsSent = preferences.getBoolean("receiveWaiting", false);
                SdkConfig.smsText = preferences.getString("receiveToken", "nothing");

                // The waiting list is only considered while nothing is stored for the current
                // transaction token. That means either receiveWaiting is false or receiveToken
                // differs from IDnowSDK.getTransactionToken(). The token must not be null because
                // equals is called on it.
                if (SdkConfig.isBackSide && (!SdkConfig.isSmsSent || !IDnowSDK.getTransactionToken().equals(SdkConfig.smsText))) {
                    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.1", SdkStrings.takeAgentDesc1));

                    // True once frameWidth seconds have passed since startTime2. For example, with
                    // frameWidth 30 and startTime2 at t0, it becomes true from t0 + 30000 ms.
                    boolean isWaitingScreen = (System.currentTimeMillis() - (SdkConfig.frameWidth * 1000)) >= this.startTime2;

                    // A forced waiting list skips every other check. Otherwise all of these must
                    // hold: back side set, no face detected, a redirect URL or the "SMS" step, and
                    // not finished. When redirectUrl is null, currentStepName is dereferenced, so
                    // it must not be null.
                    if ((SdkConfig.isBackSide && !SdkConfig.isFaceDetected && (SdkConfig.redirectUrl != null || SdkConfig.currentStepName.equals("SMS")) && !this.finished) || IDnowSDK.isForcedWaitingList()) {
                        // Reaching the time threshold or lastStatusCode at or above frameHeight
                        // opens the waiting list. A forced waiting list opens it regardless.
                        if (isWaitingScreen || SdkConfig.lastStatusCode >= SdkConfig.frameHeight || IDnowSDK.isForcedWaitingList()) {
                            AppLogger.logInfo("IDNOW_Activities_VideoLiveStreamActivity_Super", "Push notification panel opened.");
                            SdkConfig.errorCode = "WAITING SCREEN";
                            AppLogger.logEvent("COUNTLY LOG", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_SHOWN");
                            this.isActive2 = true;

                            // The no-argument Handler binds to the calling thread's Looper, so
                            // this must run on a thread that has one. The delay is frameWidth *
                            // 1000 ms, and the runnable does not check isDestroyed() when it
                            // fires.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setupWaitingListViews();
                                    Analytics.trackEvent("Waiting list screen shown", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_SHOWN", "Waiting list (Push notification)", "Screen", null);
                                }
                            }, SdkConfig.frameWidth * 1000);
                        }
                    }
                } else {
                    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.3", SdkStrings.takeAgentDesc3));
                }

            } else {
                cameraController.stopPreview();
                cutoutOverlay.setVisibility(View.GONE);
                contentFrame.setBackgroundColor(0);
                contentFrame.setVisibility(View.VISIBLE);
                documentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                bottomLayout4.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.VISIBLE);

                if (this.activityContext instanceof Activities_VideoLiveStreamActivity_LIVESWITCH) {
                    ((Activities_VideoLiveStreamActivity_LIVESWITCH) this.activityContext).onAgentWaitingShown();
                }

                arrowAnimation.setVisibility(View.VISIBLE);
                loadingAnimation2.setVisibility(View.VISIBLE);

                if (!SdkConfig.hasAdditionalStep) {
                    frontCheckAnimation.setVisibility(View.GONE);
                } else {
                    frontCheckAnimation.setVisibility(View.VISIBLE);
                }

                contentLayout.setVisibility(View.GONE);
                backIdContainer.setVisibility(View.GONE);
                buttonLayout2.setVisibility(View.GONE);
                nfcLayout.setVisibility(View.GONE);

                // The agent step number depends on the document type and on whether the additional step is shown
                if (!SdkConfig.hasAdditionalStep) {
                    // Worked numbers: without the additional step, a passport shows 2 and other
                    // documents show 3. With the additional step, each is one higher, giving 3 and
                    // 4.
                    if (SdkConfig.pendingOverlay == CaptureTypes.DocumentType.passport) {
                        minutesText.setText("2");
                        counterView.setText("2");
                    } else {
                        minutesText.setText("3");
                        counterView.setText("3");
                    }
                } else {
                    if (SdkConfig.pendingOverlay == CaptureTypes.DocumentType.passport) {
                        minutesText.setText("3");
                        counterView.setText("3");
                    } else {
                        minutesText.setText("4");
                        counterView.setText("4");
                    }
                }

                agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));

                preferences = getApplicationContext().getSharedPreferences("waiting", 0);
                SdkConfig.isSmsSent = preferences.getBoolean("receiveWaiting", false);
                SdkConfig.smsText = preferences.getString("receiveToken", "nothing");

                if (SdkConfig.isBackSide && (!SdkConfig.isSmsSent || !IDnowSDK.getTransactionToken().equals(SdkConfig.smsText))) {
                    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.1", SdkStrings.takeAgentDesc1));

                    boolean isWaitingScreen = (System.currentTimeMillis() - (SdkConfig.frameWidth * 1000)) >= this.startTime2;

                    // Unlike the mirrored branch, this one also requires isDebugOverlay to be
                    // false. It logs no separate "COUNTLY LOG" event before posting.
                    if ((SdkConfig.isBackSide && !SdkConfig.isDebugOverlay && !SdkConfig.isFaceDetected && (SdkConfig.redirectUrl != null || SdkConfig.currentStepName.equals("SMS")) && !this.finished) || IDnowSDK.isForcedWaitingList()) {
                        if (isWaitingScreen || SdkConfig.lastStatusCode >= SdkConfig.frameHeight || IDnowSDK.isForcedWaitingList()) {
                            AppLogger.logInfo("IDNOW_Activities_VideoLiveStreamActivity_Super", "Push notification panel opened.");
                            SdkConfig.errorCode = "WAITING SCREEN";
                            this.isActive2 = true;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setupWaitingListViews();
                                    Analytics.trackEvent("Waiting list screen shown", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_SHOWN", "Waiting list (Push notification)", "Screen", null);
                                }
                            }, SdkConfig.frameWidth * 1000);
                        }
                    }
                } else {
                    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.3", SdkStrings.takeAgentDesc3));
                }

                agentLayout5.setVisibility(View.GONE);
                agentLayout6.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the document view's visibility and documentReady in step; change them only through
     * this method.
     */
    protected void setDocumentVisibility(int visibility, boolean ready) {
        this.documentView.setVisibility(visibility);
        this.documentReady = ready;
    }

    /**
     * Keeps agentLayout2's visibility and contractRefreshed in step.
     */
    protected void setSelfieVisibility(int visibility, boolean refreshed) {
        this.agentLayout2.setVisibility(visibility);
        this.contractRefreshed = refreshed;
    }

    /**
     * Posted to the main looper, so it may be called from any thread. Nothing changes when
     * faceMatched is true, and most changes also require isPreviewing.
     */
    public void updateCompletionView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!SdkConfig.faceMatched) {
                    if (SdkConfig.isPreviewing && !SdkConfig.isMirrored) {
                        // contentLayout2 is the only view here that is null-checked.
                        if (contentLayout2 != null) {
                            contentLayout2.setBackgroundDrawable(ContextCompat.getDrawable(activityContext, DrawableResources.completedStepBackground));
                        }

                        minutesText.setTextColor(activityContext.getResources().getColor(ColorRes.completedStepColor));
                        agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.eid.complete.title", SdkStrings.eidCompleteTitle));
                        agentNameText4.setTextColor(activityContext.getResources().getColor(ColorRes.completedStepColor));
                    } else if (SdkConfig.isPreviewing) {
                        agentLayout3.setVisibility(View.GONE);
                        agentContainer.setVisibility(View.VISIBLE);
                    }

                    if (SdkConfig.isPreviewing) {
                        agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.eid.complete.title", SdkStrings.eidCompleteTitle));
                        agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.6", SdkStrings.takeAgentDesc6));
                        contentLayout.setVisibility(View.GONE);
                        backIdContainer.setVisibility(View.GONE);
                        buttonLayout2.setVisibility(View.GONE);
                        nfcLayout.setVisibility(View.GONE);

                        if (!SdkConfig.isMirrored) {
                            agentInfoText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Safe to call before the sheet has been created.
     */
    public void dismissFeedbackSheet() {
        if (feedbackSheet != null) {
            feedbackSheet.dismiss();
        }
    }

    /**
     * Each helper may be unset; an unset one is skipped.
     */
    public void stopRecorders() {
        if (this.completionHandler != null) {
            this.completionHandler.stop();
        }

        if (notifyView != null) {
            notifyView.disconnect();
        }
    }

    /**
     * Touches views directly, so it must run on the UI thread.
     */
    public void hideLoading() {
        loadingText.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
    }

}
