package de.valvidex.sdk.Activities;

import showCaptureStep.BaseActivity;
import showCaptureStep.CameraPreviewController;
import callbacks.ApprovalCallback;
import callbacks.ResultCallback;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.models.Models_Password;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.util.Analytics;
import app.ui.SuggestionAdapter;
import java.io.File;
import java.util.ArrayList;

/**
 * Activity handling the video live stream.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

    public ImageButton closeButton;
    public TextView minutesText;
    public boolean isPreviewReady = false;

    public View cameraPreviewContainer;

    public CountDownTimer countdownTimer;

    private final ArrayList pendingItems2;
    public LinearLayout contentLayout2;
    public LinearLayout agentLayout2;
    public LinearLayout actionsLayout;
    public LinearLayout footerLayout;
    private LinearLayout containerLayout;
    public ConstraintLayout constraintContainer;
    private RelativeLayout rootLayout;
    private Button retryButton;
    private Button acceptButton;
    private Button cancelButton4;
    private Button loginAbortButton;
    private Button cancelButton;
    private EditText codeInputField;
    private EditText phoneEditText;
    private Button loginContinueButton;
    private TextView introTitleText;
    private EditText emailInput;
    private EditText phoneInputField;
    private TextView loginInstructionView;
    private TextView hintText;
    EditText codeInput;
    private TextView headlineView;
    private TextView chatOpenButton;
    private TextView fullNameLabel;
    private Button backButton;
    private TextView infoTitleText;
    private Button actionButton;
    public TextView contractTextView;
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public TextView descriptionText;
    public ImageView logoImageView;
    public RecyclerView recyclerView;
    public LottieAnimationView loadingAnimationView;
    public LottieAnimationView waitingAnimationView;
    public LottieAnimationView successAnimationView;
    public LottieAnimationView connectingAnimationView;
    public WebView contractWebView;
    public WebView secondOpenTrustWebView;

    public String sessionId;
    public AlertDialog errorDialog;
    public ProgressBar progressBar;

    public TextView bannerText;
    private int currentStep;

    String deviceModel;
    private boolean eSignInitialized;

    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    private boolean autoSignEnabled = false;

    CameraPreviewController identService;
    ApprovalCallback approvalCallback;
    private SessionHandler notifyView;
    private long waitStartTime;

    public RelativeLayout documentLayout;
    public Runnable connectionTimeoutTask;
    public Runnable waitingTask;
    public long timeoutMillis;
    public long lastWaitingTime = 0;
    public long elapsedTime = 0;
    public long lastEventTimeMillis = 0;
    protected boolean documentReady;
    protected boolean contractReady;
    public boolean consentRequired;

    File backFile;

    public Context context;


    public void setupAccountLoginDialog(final Dialog dialog, final Context context, WebView signWebView) {

        if (identService == null) {
            // The context must be an Activities_VideoLiveStreamActivity_Super, because it is cast
            // without a check. The service is built from the application context rather than the
            // dialog's context.
            Context ctx = ((Activities_VideoLiveStreamActivity_Super) context).getApplicationContext();
            identService = new CameraPreviewController(ctx);
        }
        if (de.valvidex.sdk.SdkConfig.isPreviewing) {
            if (constraintContainer != null) {
                constraintContainer.setVisibility(View.GONE);
            }
        }
        fullNameLabel = dialog.findViewById(ViewIds.ACCOUNT_FULL_NAME);
        loginInstructionView = (TextView) dialog.findViewById(ViewIds.ACCOUNT_INSTRUCTION);
        hintText = dialog.findViewById(ViewIds.ACCOUNT_HINT);
        headlineView = dialog.findViewById(ViewIds.ACCOUNT_FORGOT_LINK);
        emailInput = dialog.findViewById(ViewIds.ACCOUNT_EMAIL_INPUT);
        phoneInputField = dialog.findViewById(ViewIds.ACCOUNT_PASSWORD_INPUT);
        loginAbortButton = dialog.findViewById(ViewIds.ACCOUNT_ABORT_BUTTON);
        loginContinueButton = dialog.findViewById(ViewIds.ACCOUNT_CONTINUE_BUTTON);
        cancelButton4 = dialog.findViewById(ViewIds.CONTRACT_CHECK_BUTTON);


        cancelButton4.setText( SdkStrings.getMessageOrDefault(context, "js.signature.check.contract", SdkStrings.SIGNATURE_CHECK_DEFAULT));

        emailInput.setBackgroundResource(DrawableResources.INPUT_BACKGROUND);
        phoneInputField.setBackgroundResource(DrawableResources.INPUT_BACKGROUND);
        loginAbortButton.setBackgroundResource(DrawableResources.PRIMARY_BUTTON);
        loginContinueButton.setBackgroundResource(DrawableResources.SECONDARY_BUTTON);


        // These four labels are resolved through the context field, not the method's context
        // parameter.
        fullNameLabel.setText(IDnowSDK.getInstance().getStringWithDefault(this.context, "js.signing.accountLogin.headline", SdkStrings.SIGNING_DEFAULT));
        loginInstructionView.setText(IDnowSDK.getInstance().getStringWithDefault(this.context, "js.signing.accountLogin.instruction", SdkStrings.SIGNING_DEFAULT));
        hintText.setText(IDnowSDK.getInstance().getStringWithDefault(this.context, "js.signing.accountLogin.hint", SdkStrings.SIGNING_DEFAULT));
        headlineView.setText(IDnowSDK.getInstance().getStringWithDefault(this.context, "js.signing.accountLogin.cantRemember.link", SdkStrings.SIGNING_DEFAULT));
        loginContinueButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.continue", null));
        loginAbortButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.abort", null));

        // The email field is prefilled from the "EMAIL" source only while audio recording is on
        // and a channel exists. Otherwise it shows uploadToken.
        if (de.valvidex.sdk.SdkConfig.isRecordingAudio && de.valvidex.sdk.SdkConfig.channel != null) {
            prefillEditText(emailInput, "EMAIL");
        } else {
            emailInput.setText(de.valvidex.sdk.SdkConfig.uploadToken);
        }

        emailInput.setHint(SdkStrings.getMessageOrDefault(this, "js.signing.accountLogin.help.email", null));
        // The email field is read-only, so the password field is the only input the user can edit
        // in this dialog.
        emailInput.setEnabled(false);
        phoneInputField.setHint(SdkStrings.getMessageOrDefault(this, "js.signing.accountLogin.help.password", null));
        phoneInputField.setEnabled(true);

        // The contract-check button is offered only while the session is not cancelled.
        if (de.valvidex.sdk.SdkConfig.isCancelled) {
            cancelButton4.setVisibility(View.GONE);
        }

        cancelButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order matters here. The dialog goes first, then both signing flags are cleared,
                // then the overlay background is reset to color 0 (transparent) before returning
                // to signing tagged "LOGIN".
                dialog.dismiss();
                de.valvidex.sdk.SdkConfig.isInitialized = false;
                de.valvidex.sdk.SdkConfig.isCompleted = false;
                getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewColor(0);
                ((Activities_VideoLiveStreamActivity_Super) context).returnToSigning("LOGIN");
            }
        });

        headlineView.setOnClickListener((view) -> {
            ViewUtils.showHelp(context, "NOT_REM_PASSWORD", null, null);
        });

        loginContinueButton.setOnClickListener((view) -> {
            performAccountLogin(context, dialog, view);
        });

        loginAbortButton.setOnClickListener((view) -> {
            ViewUtils.dismissDialog(context, dialog);
        });

    }

    /**
     * countdownTimer must already exist. The timeout is restored to the full maxRecordingMs and
     * the confirmation flag is cleared, so the next timer starts fresh.
     */
    public void cancelSigningTimer() {
        countdownTimer.cancel();
        timeoutMillis = de.valvidex.sdk.SdkConfig.maxRecordingMs;
        isConfirmed = false;
    }

    public void startConsentPresenter() {
        // identService is created lazily by the dialog setup methods, so one of them must have run
        // before this is called.
        identService.start(approvalCallback);

    }
    public boolean isConfirmed;
    public void recreateDialog() {
        // errorDialog is replaced by whatever showProcessingDialog returns before the signature
        // view is reset.
        errorDialog = showProcessingDialog(errorDialog);
        resetSignatureView();
    }

    @Override
    public void onPageReady(int indicationNumber) {

        // receivedFromBackground becomes true once at least frameWidth seconds have passed since
        // waitStartTime. For example, with frameWidth 30 it is false at waitStartTime + 29999 ms
        // and true from waitStartTime + 30000 ms.
        boolean receivedFromBackground = System.currentTimeMillis() - (de.valvidex.sdk.SdkConfig.frameWidth * 1000) >= waitStartTime;

        // The "waiting" preferences are read again on every call. Missing keys default to false
        // and to "nothing".
        preferences = getApplicationContext().getSharedPreferences("waiting", Context.MODE_PRIVATE);
        de.valvidex.sdk.SdkConfig.isSmsSent = preferences.getBoolean("receiveWaiting", false);

        de.valvidex.sdk.SdkConfig.smsText = preferences.getString("receiveToken", "nothing");

        if (de.valvidex.sdk.SdkConfig.isBackSide) {

            if (!receivedFromBackground) {
                if (completionHandler != null) {
                    // The shown position is one more than indicationNumber, so an indication of 0
                    // is displayed as position 1.
                    completionHandler.setWaitingPosition(indicationNumber + 1);
                }
            } else {

                // The push-notification waiting screen is shown only when no face was detected and
                // no photo was taken. Each time, a new SessionHandler replaces notifyView.
                if (!de.valvidex.sdk.SdkConfig.isFaceDetected && !de.valvidex.sdk.SdkConfig.isPhotoTaken) {
                    Analytics.trackEvent("Waiting list screen shown", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_SHOWN", "Waiting list (Push notification)", "Screen", null);
                    notifyView = new SessionHandler(this);
                    ViewGroup viewGroup = findViewById(ViewIds.PUSH_WAITING_CONTAINER);
                    completionHandler.show();
                    notifyView.show(viewGroup);
                }

            }

        } else {
            completionHandler.setWaitingPosition(indicationNumber + 1);
        }
    }

    public void setupPasswordDialog(Dialog dialog, Context context, WebView signWebView) {

        // Only the exact "<br/>" form is turned into a newline for this plain TextView. "a<br/>b"
        // becomes two lines, while "<br>" or "<br />" would stay as literal text.
        String passwordHint = IDnowSDK.getInstance().getStringWithDefault(this, "js.signing.selectPassword.hint.html", null).replace("<br/>", "\n");

        introTitleText = (TextView) dialog.findViewById(ViewIds.PASSWORD_HINT_TEXT);
        chatOpenButton = (TextView) dialog.findViewById(ViewIds.PASSWORD_HEADLINE);
        infoTitleText = (TextView) dialog.findViewById(ViewIds.PASSWORD_INSTRUCTION);
        codeInputField = (EditText) dialog.findViewById(ViewIds.PASSWORD_FIELD);
        phoneEditText = (EditText) dialog.findViewById(ViewIds.PASSWORD_CONFIRM_FIELD);
        cancelButton = dialog.findViewById(ViewIds.PASSWORD_ABORT_BUTTON);
        acceptButton = dialog.findViewById(ViewIds.PASSWORD_CONTINUE_BUTTON);
        actionButton = (Button) dialog.findViewById(ViewIds.CONTRACT_CHECK_BUTTON_2);

        actionButton.setText( SdkStrings.getMessageOrDefault(context, "js.signature.check.contract", SdkStrings.SIGNATURE_CHECK_DEFAULT));

        codeInputField.setBackgroundResource(DrawableResources.INPUT_BACKGROUND);
        phoneEditText.setBackgroundResource(DrawableResources.INPUT_BACKGROUND);
        cancelButton.setBackgroundResource(DrawableResources.PRIMARY_BUTTON);
        acceptButton.setBackgroundResource(DrawableResources.SECONDARY_BUTTON);

        introTitleText.setText(IDnowSDK.getInstance().getStringWithDefault(this, "js.signing.selectPassword.headline", null));
        chatOpenButton.setText(IDnowSDK.getInstance().getStringWithDefault(this, "js.signing.selectPassword.instruction", null));
        acceptButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.continue", null));
        cancelButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.abort", null));
        infoTitleText.setText(passwordHint);
        codeInputField.setHint(SdkStrings.getMessageOrDefault(context, "js.signing.selectPassword.help.password", null));
        phoneEditText.setHint(SdkStrings.getMessageOrDefault(context, "js.signing.selectPassword.help.passwordConfirmation", null));

        if (de.valvidex.sdk.SdkConfig.isCancelled) {
            actionButton.setVisibility(View.GONE);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This mirrors the login dialog's contract-check handler, but returns to signing
                // tagged "PASSWORD".
                dialog.dismiss();
                de.valvidex.sdk.SdkConfig.isInitialized = false;
                de.valvidex.sdk.SdkConfig.isCompleted = false;
                getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewColor(0);
                ((Activities_VideoLiveStreamActivity_Super) context).returnToSigning("PASSWORD");
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {

            // showContract marks signing as initialized and hides the loading overlay. The
            // contract text and buffer views are shown only if the session is not cancelled. The
            // contract URL is loaded before setupWebView runs.
            private void showContract(Context context, WebView signWebView) {
                de.valvidex.sdk.SdkConfig.isInitialized = true;

                Activities_VideoLiveStreamActivity_Super videoStreamActivity = (Activities_VideoLiveStreamActivity_Super) context;

                getSignatureOverlayView(videoStreamActivity).setBackgroundViewVisibility(false);
                getSignatureOverlayView(videoStreamActivity).setProgressBarLoadingContractVisible(false);
                getSignatureOverlayView(videoStreamActivity).setProgressBarHeadlineVisible(false);
                getSignatureOverlayView(videoStreamActivity).setProgressBarDescriptionVisible(false);

                if (!de.valvidex.sdk.SdkConfig.isCancelled) {
                    getSignatureOverlayView(videoStreamActivity).setShowContractTextViewVisible(true);
                    getSignatureOverlayView(videoStreamActivity).setBufferViewVisible(true);
                }

                signWebView.loadUrl(de.valvidex.sdk.SdkConfig.sessionLabel);
                setupWebView(Activities_VideoLiveStreamActivity_Super.this, signWebView);
            }

            private void postShowContract(WebView webView, Context context) {
                // View.post runs showContract on the UI thread that owns the WebView, whatever
                // thread the authentication callback arrives on.
                webView.post(() -> showContract(context, webView));
            }

            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: empty, then format, then both fields equal. Only
                // the first failure is reported and nothing is sent. Equality is checked last, so
                // an invalid password is reported as invalid, not as a mismatch.
                if (getPasswordEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().equals("")) {
                    ViewUtils.showError(context, "js.signing.password.presence");
                } else if (!isValidPassword(getPasswordEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString())) {
                    ViewUtils.showError(context, "js.signing.selectPassword.validation.password");
                } else if (!getPasswordEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().equals(getPhoneEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString())) {
                    ViewUtils.showError(context, "js.signing.selectPassword.validation.confirmedPassword");
                } else {

                    // The loading overlay is shown before authenticating. showContract hides it
                    // again only when the result callback fires.
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewVisibility(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarLoadingContractVisible(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarHeadlineVisible(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarDescriptionVisible(true);

                    // The password model holds the values of both fields, which were just checked
                    // to be equal.
                    Models_Password models_password = new Models_Password(getPasswordEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString(), getPhoneEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString());

                    ResultCallback resultCallback = () -> {
                        postShowContract(signWebView, context);
                    };

                    // This uses the same lazy creation as the login dialog, so authentication
                    // works whichever dialog was set up first.
                    if (identService == null) {
                        Context ctx = context.getApplicationContext();
                        identService = new CameraPreviewController(ctx);
                    }

                    identService.authenticate(context, models_password, dialog, resultCallback);

                }
            }
        });

        cancelButton.setOnClickListener((view) -> {
            ViewUtils.dismissDialog(context, dialog);
        });
    }

    /**
     * creditChecked is set and the progress bar hidden before finishWithResult2 hands back
     * signStarted.
     */
    public void markSigningStarted(int signStarted) {
        de.valvidex.sdk.SdkConfig.creditChecked = Boolean.TRUE;
        progressBar.setVisibility(View.GONE);
        finishWithResult2(signStarted);
    }

    private CompletionHelper completionHandler;


    /**
     * Method for displaying eSign contract
     */
    public void showESignContractScreen() {

        // The whole contract screen is skipped unless skipIntro is set. In that case nothing is
        // shown or tracked.
        if (de.valvidex.sdk.SdkConfig.skipIntro) {
           Analytics.trackEvent("eSign contract screen is shown", "EVENT_ESIGN_CONTRACT_SIGN_SCREEN_SHOWN", "eSign Contract signing Screen", "Screen", null);
            AppLogger.log("COUNTLY LOG", "EVENT_ESIGN_CONTRACT_SIGN_SCREEN_SHOWN");

           // Both runnables are queued with runOnUiThread. When called off the UI thread they run
           // in the order queued, so the preview is hidden before the overlay is set up.
           runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (de.valvidex.sdk.SdkConfig.isPreviewing) {
                        if (cameraPreviewContainer != null && agentLayout2 != null) {
                            cameraPreviewContainer.setVisibility(View.GONE);
                            agentLayout2.setVisibility(View.GONE);
                        }
                    }
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both fields hold the same view returned by getOpenTrustWebView.
                    contractWebView = getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getOpenTrustWebView();
                    secondOpenTrustWebView = getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getOpenTrustWebView();

                    // File URLs loaded in the contract web view may not reach content from other
                    // origins.
                    contractWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);


                    // isDebugLog selects the native signing container. Otherwise the web-view
                    // signing container is used.
                    if (de.valvidex.sdk.SdkConfig.isDebugLog) {
                        if (de.valvidex.sdk.SdkConfig.isLivenessRunning) {
                            getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESigningPreparationContaoinerVisible(false);
                        }

                        // Approval is granted up front when the transaction reference is not valid
                        // or liveness is running.
                        if (!ActivityNavigator.isValidTransaction(de.valvidex.sdk.SdkConfig.transactionRef) ||  de.valvidex.sdk.SdkConfig.isLivenessRunning) {
                            approvalCallback.approve();
                        }

                        if (getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this) != null) {

                            // The header key depends on the document count. One document uses
                            // ".one" and two or more use ".plural". An empty pdfDocuments array
                            // also falls back to ".one".
                            String key = "js.signing.native.consentProtocol.documentsPhrase.one";

                            if (de.valvidex.sdk.SdkConfig.pdfDocuments.length > 1) {
                                key = de.valvidex.sdk.SdkConfig.pdfDocuments.length > 1 ? "js.signing.native.consentProtocol.documentsPhrase.plural" : "js.signing.native.consentProtocol.documentsPhrase.one";
                            }

                            identService.fetchText(key, getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this)::setSigningTextViewHeaderMessage);
                        }

                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getPdfWebView().setSpinnerVisible(true);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getPdfWebView().reload();

                        documentLayout.setVisibility(View.INVISIBLE);

                        progressBar.setVisibility(View.GONE);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESigningNativeContainerVisible(true);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESignWebViewContainerVisible(false);

                        // The progress layout is looked up and given bar and cutout padding only
                        // once. Later calls reuse it and just hide it.
                        if (getProgressLayout(Activities_VideoLiveStreamActivity_Super.this) == null) {
                            setProgressLayout(Activities_VideoLiveStreamActivity_Super.this, findViewById(ViewIds.PROGRESS_CONTAINER));
                            app.insets.InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(getProgressLayout(Activities_VideoLiveStreamActivity_Super.this));
                        }
                        getProgressLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);

                        // Unlike the progress layout, the status layout is looked up again on
                        // every call.
                        setStatusLayout(Activities_VideoLiveStreamActivity_Super.this, findViewById(ViewIds.STATUS_CONTAINER));
                        getStatusLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                        de.valvidex.sdk.SdkConfig.showHints = true;

                    } else {
                        // When liveness is required, message observation is turned off and the
                        // consent view is shown. The status layout stays hidden until the user
                        // confirms consent.
                        if (de.valvidex.sdk.SdkConfig.requireLiveness) {
                            de.valvidex.sdk.MessageRepository.INSTANCE.observeMessages(false);

                            setStatusLayout(Activities_VideoLiveStreamActivity_Super.this, findViewById(ViewIds.STATUS_CONTAINER));
                            getStatusLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);

                            getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getESignConsentView().setVisibility(View.VISIBLE);

                            getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getESignConsentView().setConfirmListener(
                                    v -> {
                                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getESignConsentView().setVisibility(View.GONE);
                                        getStatusLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                                    }
                            );
                        }

                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setContentViewVisible(true);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getSignContractView().setVisibility(View.VISIBLE);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESigningNativeContainerVisible(false);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESignWebViewContainerVisible(true);
                        // Signing is enabled only when the contract has already been shown.
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setSignatureEnabled(isContractShown(Activities_VideoLiveStreamActivity_Super.this));

                        clearSignatureContract();
                        resetContractView(Activities_VideoLiveStreamActivity_Super.this);
                    }

                    // The chat button is removed on both the native and web signing paths.
                    removeChatButton(false);
                }

            });
        }
    }
}
