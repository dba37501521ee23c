package de.valvidex.sdk.Activities;

import base.BaseActivity;
import base.CameraPreviewController;
import helpers.AccountPresenter;
import helpers.AgentManager;
import helpers.ApprovalManager;
import helpers.ConnectionHelper;
import helpers.ConsentManager;
import helpers.EventManager;
import helpers.RecordingManager;
import helpers.SessionManager;
import helpers.UploadManager;
import adapters.OptionAdapter;
import app.ui.SuggestionAdapter;
import app.http.ApiError;
import camera.CameraManager2;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.util.Analytics;
import de.valvidex.sdk.util.ScreenHelper;
import de.valvidex.sdk.views.CompleteIdentificationView;
import de.valvidex.sdk.views.ESignatureOverlayView;
import de.valvidex.sdk.views.ExplanationView;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;
import java.io.File;
import java.util.ArrayList;

import common.Components;

public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener,
        SuggestionAdapter.SelectionListener {
    private Button cancelButton;
    public TextView waitingTitleText;
    public TextView agentTitleText;
    public TextView feedbackTitleText;
    private Button confirmButton;
    public TextView waitingDescText;
    public Boolean connectionAllowed;
    public TextView feedbackDescText;
    private TextView dialogTitleText;
    public TextView waitingHintText;
    public LottieAnimationView agentAnimation;
    public TextView feedbackHintText;
    private TextView dialogMessageText;
    public TextView waitingInfoText;
    public LottieAnimationView agentWaitingAnimation;
    public Button feedbackSubmitButton;
    private TextView dialogHintText;
    public TextView waitingFooterText;
    public LottieAnimationView agentIdleAnimation;
    public Button feedbackSkipButton;
    public Context context;
    private boolean layoutInitialized;
    private EditText nameInput;
    EditText messageInput;
    public LottieAnimationView agentConnectingAnimation;
    public TextView feedbackCounterText;
    private EditText emailInput;
    public LottieAnimationView agentConnectedAnimation;
    public TextView feedbackErrorText;
    private ScreenHelper screenHelper;
    private Button sendButton;
    Context activityContext;
    public LottieAnimationView agentSpeakingAnimation;
    public LottieAnimationView feedbackAnimation;
    public byte[] imageBytes;
    public WebView contractWebView;
    private Button retryButton;
    Button chatSendButton;
    public LottieAnimationView agentDoneAnimation;
    public TextView timerText;
    public String imageFileName;
    public WebView secondaryWebView;
    private TextView errorTitleText;
    Button chatCloseButton;
    public TextView checkTitleText;
    public CountDownTimer countdownTimer;
    public ServiceConnection serviceConnection;
    private ArrayList documentItems;
    private TextView errorMessageText;
    private Components.Entry componentEntry;
    public TextView checkDescText;
    private ArrayList documentViews;
    private TextView errorHintText;
    public TextView checkHintText;
    public RelativeLayout mainLayout;
    private TextView errorCodeText;
    public ImageView chatImage;
    public TextView checkStatusText;
    public TextView countdownText;
    public RelativeLayout overlayLayout;
    private EditText phoneInput;
    public RelativeLayout chatLayout;
    public TextView checkFooterText;
    public RelativeLayout bottomLayout;
    private EditText codeInput;
    public FrameLayout contentFrame;
    public TextView contractTitleText;
    public LinearLayout footerContainer;
    public RelativeLayout headerLayout;
    private Button submitButton;
    public FrameLayout overlayFrame;
    public TextView contractDescText;
    CameraPreviewController identService;
    public ProgressBar loadingBar;
    public FrameLayout cameraFrame;
    private Button skipButton;
    public EditText chatInput;
    public TextView contractHintText;
    SessionManager sessionManager;
    public ProgressBar secondaryLoadingBar;
    private RelativeLayout agentLayout;
    private Button laterButton;
    public RecyclerView chatMessageList;
    public TextView contractStatusText;
    AgentManager agentManager;
    private Notification.Builder notificationBuilder;
    private TextView headlineText;
    private Button acceptButton;
    private SuggestionAdapter suggestionAdapter;
    SharedPreferences preferences;
    UploadManager uploadManager;
    private NotificationManager notificationManager;
    private View dividerView;
    private TextView emailTitleText;
    public FrameLayout chatFrame;
    SharedPreferences.Editor prefsEditor;
    ApprovalManager approvalManager;
    private View contentView;
    private View bottomDivider;
    private TextView emailHintText;
    public LinearLayout contentLayout;
    public LottieAnimationView logoAnimation;
    EventManager eventManager;
    private View blurView;
    private Button emailSendButton;
    public LinearLayout actionsLayout;
    public LottieAnimationView loadingAnimation;
    AccountPresenter accountPresenter;
    private CompleteIdentificationView completeIdentificationView;
    protected boolean finished;
    private Button emailCancelButton;
    public LinearLayout agentPanel;
    public LottieAnimationView successAnimation;
    RecordingManager recordingManager;
    private ExplanationView explanationView;
    ImageView closeImage;
    private CompletionHelper completionHandler;
    public LinearLayout pushNotificationLayout;
    ConsentManager consentManager;
    private ESignatureOverlayView signatureOverlay;
    public boolean cameraActive;
    private SessionHandler sessionHandler;
    public LinearLayout waitingListSuccessLayout;
    ConnectionHelper connectionHelper;
    private LinearLayout actionLayout;
    public LinearLayout agentWaitingPanel;
    EventManager secondaryEventManager;
    public TextView linkText;
    private RelativeLayout agentInfoLayout;
    public LinearLayout bottomPanel;
    public TextView infoText;
    private RelativeLayout chatPanelLayout;
    public ConstraintLayout waitingListLayout;
    public TextView infoTitleText;
    private RelativeLayout cancelLayout;
    private CameraCutoutOverlayView cameraCutoutOverlay;
    LottieAnimationView hourglassAnimation;
    public TextView headerText;
    private ImageView backImage;
    public View cameraPreviewContainer;
    TextView pushNotifyLinkText;
    public TextView subheaderText;
    private ImageView logoImage;
    public PreviewView previewView;
    TextView bodyText;
    public LottieAnimationView waitingAnimation;
    public TextView descriptionText;
    private ListView optionList;
    public CameraManager2 cameraController;
    Button retakeButton;
    public LottieAnimationView waitingIcon;
    public TextView summaryText;
    private OptionAdapter optionAdapter;
    LinearLayout backIdContainer;
    public LinearLayout faceLayout;
    public LinearLayout agentContainer;
    public TextView contactText;
    private ImageView agentImage;
    LinearLayout checkBackContainer;
    public LinearLayout accountLayout;
    public LinearLayout buttonContainer;
    public Button nextButton;
    LinearLayout nfcLayout;
    public LinearLayout emailLayout;
    public View abortContainer;
    private EditText dateField;
    private EditText searchInput;
    LinearLayout buttonLayout;
    public LinearLayout waitingPositionLayout;
    public TextView agentNameText;
    private EditText phoneField;
    private FrameLayout chatFrameLayout;
    LinearLayout pushOptionLayout;
    public LinearLayout phoneLayout;
    public TextView agentInfoText;
    private EditText emailField;
    private RelativeLayout dialogLayout;
    LinearLayout smsOptionLayout;
    public LinearLayout codeLayout;
    public TextView agentStatusText;
    private Button backButton;
    private RelativeLayout progressLayout;
    LinearLayout noteLayout;
    public LinearLayout successLayout;
    public Button callbackButton;
    private Button dismissButton;
    private RelativeLayout errorLayout;
    ConstraintLayout constraintContainer;
    public Button waitingListActionButton;
    public RadioGroup choiceGroup;
    private LinearLayout inputLayout;
    private RelativeLayout successOverlayLayout;
    public LottieAnimationView checkAnimation;
    public Button doneButton;
    public String selectedOption;
    private ImageView statusImage;
    public LottieAnimationView blinkAnimation;
    public TextView positionTitleText;
    private ImageView arrowImage;
    public LottieAnimationView checkmarkAnimation;
    public TextView positionDescText;
    public com.google.android.material.bottomsheet.a_2 bottomSheet;
    public LottieAnimationView checkingAnimation;
    public TextView successTitleText;
    public com.google.android.material.bottomsheet.a_2 feedbackSheet;
    private long lastClickTime;
    public LottieAnimationView frontCheckAnimation;
    public TextView successInfoText;
    public LottieAnimationView bottomSheetAnimation;
    private TextView submitText;
    public LottieAnimationView arrowAnimation;
    public TextView successHintText;
    public TextView sheetTitleText;
    private TextView titleText;
    public LottieAnimationView documentAnimation;
    public TextView positionLabelText;
    public TextView sheetDescText;
    private TextView subtitleText;
    public LottieAnimationView backCheckAnimation;
    public TextView waitingPositionText;
    public TextView sheetHintText;
    private TextView messageText;
    public TextView takeAgentTitleText;
    public TextView pushTitleText;
    public TextView sheetStatusText;
    private EditText firstNameInput;
    public TextView takeAgentInfoText;
    public TextView pushDescText;
    public TextView sheetFooterText;
    private EditText lastNameInput;
    public TextView takeAgentDescText;
    public TextView waitingListCrossButton;
    public TextView sheetLinkText;
    private Button okButton;
    public TextView takeAgentHintText;
    public TextView pushHintText;
    public ImageButton closeImageButton;
    public boolean isActive = false;
    public boolean backgrounded = false;
    public boolean chatEnabled = false;
    public boolean explanationEnabled = true;
    private long lastActionTime = 0L;
    private boolean flowStarted = false;
    private int currentPage = 1;
    public boolean isPreviewStarted = false;
    int emailFlag = 0;
    public boolean isTimerRunning = false;
    public final Handler uiHandler = new Handler();
    public boolean autoStart = false;
    private boolean autoStartFlag = false;
    public long lastWaitingTime = 0L;
    public long elapsedMillis = 0L;
    public long elapsedTime = 0L;
    public long resumeTimeMillis = 0L;
    public int retryCount2 = 0;
    public long lastEventTimeMillis = 0L;
    public long lastUpdateTimeMillis = 0L;
    public long previousWaitMillis = 0L;
    public long totalWaitMillis = 0L;
    public boolean lastEventMarker = false;
    private final int maxDelayMillis;
    private int currentStep;
    private Boolean emailFlagValue;
    private final ArrayList pendingItems;
    private boolean captureActive;
    private int chatScrollPosition;
    String deviceManufacturer;
    String deviceModel;
    public String sessionId;
    public String callbackUrl;
    File frontFile;
    File backFile;
    File faceFile;
    public String chatTitle;
    public String backImagePath;
    public String backFileName;
    public AlertDialog errorDialog;
    public int retryCount;
    public boolean isAlternateLayout;
    public boolean isConfirmed;
    public long timeoutMillis2;
    protected boolean documentReady;
    protected boolean contractRefreshed;
    public Runnable connectionTimeoutTask;
    public Runnable queueWaitTask;
    public Runnable countdownRunnable;
    public Runnable backRetryTask;
    private boolean eSignInitialized;
    public Runnable stateChangeTask;
    public Runnable contractRetryTask;

    public Activities_VideoLiveStreamActivity_Super() {
        // These values are fixed per instance at construction.
        maxDelayMillis = 10000;
        currentStep = 0;
        emailFlagValue = Boolean.FALSE;
        pendingItems = new ArrayList<>();
        captureActive = false;
        chatScrollPosition = 0;
        // Device maker and model are read once, when the activity object is created.
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        sessionId = "";
        callbackUrl = "";
        frontFile = null;
        backFile = null;
        faceFile = null;
        chatTitle = "";
        backImagePath = "";
        backFileName = "";
        errorDialog = null;
        retryCount = 0;
        isAlternateLayout = false;
        isConfirmed = false;
        // Copied from SdkConfig at construction. A later change to maxRecordingMs does not reach
        // this instance.
        timeoutMillis2 = SdkConfig.maxRecordingMs;
        documentReady = false;
        contractRefreshed = false;
        // Watches the connection while the timer runs and offers a retry once the limit is reached
        connectionTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (isTimerRunning) {
                    // Time since the timer was last started, plus the time carried over in
                    // elapsedTime, gives the total waited.
                    elapsedMillis = SystemClock.uptimeMillis() - lastWaitingTime;
                    resumeTimeMillis = elapsedTime + elapsedMillis;
                    // This wraps at 60: it counts seconds within the current minute, not total
                    // seconds. For example, 65000 ms gives 65 % 60 = 5. The thresholds below are
                    // compared against this wrapped value.
                    retryCount2 = (int) (resumeTimeMillis / 1000L) % 60;

                    AppLogger.verbose("VIDEOID_Activities_VideoLiveStreamActivity_Super", "secs: " + retryCount2);

                    if (SdkConfig.isFlashOn) {
                        int seconds = retryCount2;
                        // Counts one more poll each time the seconds pass another widthPx window.
                        // For example, with widthPx 10 and pollCount 1, second 20 gives 20 - 10 =
                        // 10 >= 10, so pollCount becomes 2.
                        if (seconds - SdkConfig.widthPx * SdkConfig.pollCount >= SdkConfig.widthPx) {
                            SdkConfig.pollCount++;
                            elapsedTime = seconds;
                            retryCount2 = 0;
                        }
                        // pollCount lives in SdkConfig and is reset here even when inactive. In
                        // that case the timer keeps running and counting starts again from zero.
                        if (SdkConfig.pollCount == SdkConfig.heightPx) {
                            AppLogger.debug("VIDEOID_Activities_VideoLiveStreamActivity_Super", "WebSocket reconnect attempts exceeded limit");
                            SdkConfig.pollCount = 0;
                            if (isActive) {
                                ViewUtils.showRetryDialog(context, true, backRetryTask);
                                // The repost below still runs once after this. Clearing
                                // isTimerRunning is what makes that next tick exit.
                                uiHandler.removeCallbacks(connectionTimeoutTask);
                                isTimerRunning = false;
                            }
                        }
                    } else {
                        // The retry dialog is offered only while the screen is active. Otherwise
                        // the timer keeps ticking and checks again on the next run.
                        if (retryCount2 >= SdkConfig.pollIntervalSec && isTimerRunning && isActive) {
                            ViewUtils.showRetryDialog(context, true, backRetryTask);
                            uiHandler.removeCallbacks(connectionTimeoutTask);
                            isTimerRunning = false;
                        }
                    }

                    // The check repeats every 5 s, so the timeout is noticed up to 5 s after it is
                    // reached.
                    uiHandler.postDelayed(this, 5000L); // Run after every 5 seconds
                }
            }
        };
        queueWaitTask = new Runnable() {
            @Override
            public void run() {
                // The wait countdown is restarted only when createResultExtra() returns null.
                if (createResultExtra() == null) {
                    if (isActive) {
                        // Resetting the start time here restarts the count. previousWaitMillis is
                        // still added on top of it.
                        lastEventTimeMillis = SystemClock.uptimeMillis();
                        uiHandler.postDelayed(countdownRunnable, 0L);
                        loadingBar.setVisibility(View.VISIBLE);
                        chatEnabled = true;
                    }
                }
            }
        };
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing chatEnabled ends this loop: a run that finds it false neither checks
                // nor reposts.
                if (chatEnabled) {
                    lastUpdateTimeMillis = SystemClock.uptimeMillis() - lastEventTimeMillis;
                    totalWaitMillis = previousWaitMillis + lastUpdateTimeMillis;
                    // Wraps at 60 like the connection timer, so this is the seconds within the
                    // current minute.
                    int videoRecordSeconds = (int) (totalWaitMillis / 1000L) % 60;

                    AppLogger.verbose("VIDEOID_Activities_VideoLiveStreamActivity_Super", "secs in waiting: " + videoRecordSeconds);

                    if (videoRecordSeconds >= SdkConfig.pollIntervalSec) {
                        if (chatEnabled) {
                            if (isActive) {
                                // The retry action is queueWaitTask, so retrying starts this
                                // countdown again.
                                ViewUtils.showRetryDialog(context, true, queueWaitTask);
                            }
                            // The loop stops whether or not the dialog could be shown. If the
                            // screen was inactive, nothing restarts it.
                            uiHandler.removeCallbacks(countdownRunnable);
                            chatEnabled = false;
                        }
                    }

                    // Reposted every 3 s. After the removal above, this one last tick exits at the
                    // chatEnabled check.
                    uiHandler.postDelayed(this, 3000L); // Run after every 3 seconds
                }
            }
        };
        backRetryTask = new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.isFlashOn) {
                    // With isFlashOn set, retrying reconnects the socket on a new thread instead
                    // of restarting the timer. A failed start is only logged.
                    new Thread(() -> {
                        try {
                            startWebSocket(true);
                        } catch (final Exception e) {
                            AppLogger.error("VIDEOID_Activities_VideoLiveStreamActivity_Super", "Start websocket failed", e);
                        }
                    }).start();
                    return;
                }
                if (isActive) {
                    onOverlayHidden();
                    // elapsedTime is kept, so the next count resumes from the carried-over time
                    // rather than from zero.
                    lastWaitingTime = SystemClock.uptimeMillis();
                    // A zero-delay post still runs only after this method returns on the handler's
                    // thread. The flag set below is therefore already true when the first tick
                    // checks it.
                    uiHandler.postDelayed(connectionTimeoutTask, 0L);
                    loadingBar.setVisibility(View.VISIBLE);
                    isTimerRunning = true;
                }
            }
        };
        eSignInitialized = false;
        // Bound to this instance. It is the retry action handed to the error dialogs in
        // handleRequestError.
        stateChangeTask = this::notifyStateChanged;
        // Retries through identService. On completion it reports this activity to OnWebViewReady.
        contractRetryTask = new Runnable() {

            private void onComplete() {
                OnWebViewReady(Activities_VideoLiveStreamActivity_Super.this);
            }

            @Override
            public void run() {
                identService.retry(context, this::onComplete);
            }
        };
    }

    /**
     * Static accessors like this one let other classes read or set private fields of a given
     * activity.
     */
    static View getBlurView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.blurView;
    }

    /**
     * Leaves the success screen and returns to the waiting list. The push and SMS options are
     * hidden.
     */
    private void onWaitingListCrossClicked(View view) {
        Analytics.trackEvent("Waiting list cross button clicked", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_CROSS_BTN",
                "Waiting list (Push notification)", "Button click events", null);
        AppLogger.info("COUNTLY LOG", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_CROSS_BTN");
        waitingListSuccessLayout.setVisibility(View.GONE);
        waitingListLayout.setVisibility(View.VISIBLE);
        pushNotificationLayout.setVisibility(View.GONE);
        // The wait time is boxed into an Integer so it can fill the format argument of the
        // localized string.
        takeAgentDescText.setText(SdkStrings.getFormatted(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.3",
                Integer.valueOf(SdkStrings.agentWaitTime)));
        pushOptionLayout.setVisibility(View.GONE);
        smsOptionLayout.setVisibility(View.GONE);
    }

    static ImageView getAgentImage(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.agentImage;
    }

    /**
     * Shows the push success screen. It re-registers both button listeners each time, replacing
     * earlier ones.
     */
    private void showWaitingListSuccess(View view) {
        Analytics.trackEvent("Waiting list success screen shown", "EVENT_WAITING_LIST_PUSH_SUCCESS_SCREEN_SHOWN",
                "Waiting list (Push notification)", "Screen", null);
        AppLogger.info("COUNTLY LOG", "EVENT_WAITING_LIST_PUSH_SUCCESS_SCREEN_SHOWN");
        waitingListLayout.setVisibility(View.GONE);
        pushNotificationLayout.setVisibility(View.GONE);
        waitingListSuccessLayout.setVisibility(View.VISIBLE);
        // A negative position means the waiting list position is unknown
        int position = SdkConfig.waitingListPosition;
        if (position < 0) {
            waitingPositionLayout.setVisibility(View.GONE);
        } else {
            // Zero is shown as "0". Only negative values hide the position row.
            waitingPositionText.setText(Integer.toString(position));
        }
        waitingListActionButton.setOnClickListener(this::onWaitingListButtonClicked);
        waitingListCrossButton.setOnClickListener(this::onWaitingListCrossClicked);
    }

    static boolean isFlowStarted(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.flowStarted;
    }

    private void loadContract(WebView view, Activities_VideoLiveStreamActivity_Super activity) {
        view.loadUrl(SdkConfig.contractUrl);
        setupWebView(view);
        // The contract text toggle and buffer view are shown only while the contract has not been
        // shown yet.
        if (!SdkConfig.contractShown) {
            signatureOverlay.setShowContractTextViewVisible(true);
            signatureOverlay.setBufferViewVisible(true);
        }
        // These calls go through the passed activity, while the two above use this instance's
        // overlay.
        activity.signatureOverlay.setBackgroundViewVisibility(false);
        activity.signatureOverlay.setProgressBarLoadingContractVisible(false);
        activity.signatureOverlay.setProgressBarHeadlineVisible(false);
        activity.signatureOverlay.setProgressBarDescriptionVisible(false);
    }

    static OptionAdapter getOptionAdapter(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.optionAdapter;
    }

    private void notifyStateChanged() {
        identService.update(connectionHelper);
    }

    private void underlineLinkText() {
        if (SdkConfig.underlineLinks) {
            TextView link = linkText;
            // OR keeps the existing paint flags and only adds underlining.
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    static int getChatScrollPosition(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.chatScrollPosition;
    }

    /**
     * Type 1 means identification failed and type 3 means the user canceled; both carry the
     * transaction token. Any other type returns an Intent with no extras.
     */
    private Intent createResultIntent(int resultType) {
        Intent intent = new Intent();
        if (resultType != 1) {
            if (resultType != 3) {
                return intent;
            }
            intent.putExtra("resultDataError", getString(IDnowSDK.MESSAGE_USER_CANCELED));
            intent.putExtra("resultDataTransactionToken", IDnowSDK.getTransactionToken());
            return intent;
        }
        intent.putExtra("resultDataError", getString(IDnowSDK.MESSAGE_ID_FAILED));
        intent.putExtra("resultDataTransactionToken", IDnowSDK.getTransactionToken());
        return intent;
    }

    /**
     * Nothing is shown while inactive. The same holds for a 400 response with a status.
     */
    private void handleRequestError(ApiError error, String message) {
        if (error != null && error.getStatus() != null && isActive) {
            // A 400 response shows no error dialog
            if (error.getStatus().getCode() != 400) {
                // Retrying runs stateChangeTask, which calls identService.update with
                // connectionHelper.
                ViewUtils.showErrorDialog(context, error.getStatus().getCode(), true, stateChangeTask, message, true, true, "");
                return;
            }
        } else if (isActive) {
            // A missing error or missing status shows the dialog with code 0.
            ViewUtils.showErrorDialog(context, 0, true, stateChangeTask, message, true, true, "");
        }
    }

    static void setChatPanelLayout(Activities_VideoLiveStreamActivity_Super activity, RelativeLayout layout) {
        activity.chatPanelLayout = layout;
    }

    private void hideAbortContainer() {
        View container = this.abortContainer;
        // The view may be null, for example when the current layout has no abort container.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    static void setAgentInfoLayout(Activities_VideoLiveStreamActivity_Super activity, RelativeLayout layout) {
        activity.agentInfoLayout = layout;
    }

    private void setNotifyViaPushDetails(String text) {
        explanationView.getNotifyViaPushView().setNotifyViaPushDetailsText(text);
    }

    static void setDocumentItems(Activities_VideoLiveStreamActivity_Super activity, ArrayList items) {
        activity.documentItems = items;
    }

    private void refreshLayout() {
        // Everything is hidden first, so only the current layout is visible afterwards.
        hideAllLayouts();
        showCurrentLayout();
    }
}
