package de.valvidex.sdk.Activities;

import adapter.SelectionAdapter;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import approval.ApprovalCallback;
import base.BaseActivity;
import camera.CameraController;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ResourceIdsSecondary;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.SdkEventListener;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.util.ActivityClassProvider;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.Analytics;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.util.Localization;
import de.valvidex.sdk.util.LogLevel;
import de.valvidex.sdk.util.ScreenRouter;
import de.valvidex.sdk.util.SdkLogger;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.Util_KillNotificationService;
import de.valvidex.sdk.views.ExplanationView;
import java.util.ArrayList;

/**
 * Abstract base for the video live-stream screen. It builds the waiting-list views, the error
 * screen, the ongoing notification and the approval links. Subclasses supply the stream, click and
 * selection callbacks.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks,
                                                                                               View.OnClickListener,
                                                                                               SelectionAdapter.SelectionListener {

    public TextView                   agentInfoText;
    private Button                    backButton;
    public TextView                   chatCounterView;
    public TextView                   messageWrapView;
    private TextView                  infoTitleText;
    public TextView                   messageWrapView2;
    private TextView                  agentDesc3Text;
    private TextView                  waitingMessage;
    public Button                     retakeButton;
    public Context                    context;
    private EditText                  phoneInputField;
    private EditText                  codeInputField;
    private Button                    actionButton2;
    Context                           activityContext;
    public byte[]                     imageBytes;
    Button                            confirmButton;
    public ServiceConnection          serviceConnection;
    private CameraController.Callback cameraCallback;
    public TextView                   countdownText;
    private EditText                  emailEditText;
    public LinearLayout               actionBarLayout;
    private Button                    actionButton4;
    public RecyclerView               chatMessageList;
    private Button                    cancelButton3;
    private TextView                  emailLabelText;
    SharedPreferences.Editor          prefsEditor;
    ApprovalCallback                  approvalCallback;
    private TextView                  emailSectionLabel;
    public LinearLayout               actionsLayout;
    public LinearLayout               accountLayout;
    /**
     * Guards the push-notification panel: when true, checkPushNotificationPanel only opens it for
     * a forced waiting list.
     */
    protected boolean                 finished;
    private Button                    primaryActionButton;
    private ExplanationView           explanationView;
    private SessionHandler            notifyView;
    public LinearLayout               buttonLayout;
    public boolean                    autoStart;
    private CompletionHelper          completionHandler;
    public LinearLayout               agentLayout3;
    private RelativeLayout            backPanel2;
    public ConstraintLayout           constraintContainer;
    public TextView                   introText;
    private RelativeLayout            hintPanel;
    LottieAnimationView               checkAnimation;
    private ImageView                 avatarImage;
    public View                       cameraPreviewContainer2;
    TextView                          codeLabel;
    private ImageView                 logoImage;
    TextView                          cancelText;
    public LottieAnimationView        hourglassAnimation;
    Button                            nextButton2;
    LinearLayout                      loadingSpinnerContainer;
    public LinearLayout               agentWaitingPanel;
    LinearLayout                      agentLayout4;
    public LinearLayout               agentContainer;
    private RelativeLayout            rootLayout;
    LinearLayout                      checkBackContainer;
    private RelativeLayout            bottomLayout3;
    LinearLayout                      agentLayout5;
    public Button                     callbackButton;
    public Button                     actionButton;
    public TextView                   dateText;
    public LottieAnimationView        loadingAnimation;
    public BottomSheetDialog          feedbackSheet;
    private long                      startTime2;
    public LottieAnimationView        successAnimation;
    public TextView                   timerText;
    public LottieAnimationView        checkmarkAnimation;
    public LottieAnimationView        cameraAnimation;
    public TextView                   counterText2;
    public TextView                   bottomLabel;
    private TextView                  countdownLabel;
    public LottieAnimationView        loadingAnimation2;
    public TextView                   ageText;
    public TextView                   linkLabelText;
    private TextView                  queueLabel;
    public LottieAnimationView        agentIdleAnimation;
    public TextView                   errorView;
    public TextView                   hintText2;
    public TextView                   infoLabel;
    public TextView                   retryText;
    public TextView                   errorText;
    public TextView                   contactText;
    public TextView                   agentDesc4Text;
    public TextView                   pushNotifyLinkText;
    public TextView                   expiredText;
    public boolean                    pauseStartInProgress = false;
    public boolean                    waitingListShown     = false;
    public boolean                    chatEnabled          = false;
    private boolean                   consentRequired      = false;
    public long                       elapsedMillis        = 0L;
    /**
     * Set by markSessionFinished. Activity.isDestroyed(), which showErrorScreen checks, is a
     * separate thing.
     */
    public boolean                    isDestroyed          = false;
    private int                       currentStep;
    private final ArrayList           pendingItems;
    private int                       retryCount;
    String                            deviceModel;
    public long                       timeoutMillis;
    public Runnable                   queueWaitTask;
    public Runnable                   backRetryTask;
    public Runnable                   pushPanelTask;
    private boolean                   eSignInitialized;

    /**
     * Builds the waiting-list bottom sheet and binds its views. It does not show the sheet.
     */
    public void showWaitingListDialog() {
        View dialogView = getLayoutInflater().inflate(LayoutIds.waitingListLayout, null);
        feedbackSheet = new BottomSheetDialog(context, ResourceIdsSecondary.extraResIdC);
        feedbackSheet.setContentView(dialogView);
        // BottomSheetBehavior.from needs the sheet's container, which exists only once
        // setContentView has run, so this must stay after it.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) dialogView.getParent());
        behavior.w0(2700);
        // Dialog lookups search the sheet's content, so every findViewById here depends on
        // setContentView having run first.
        checkmarkAnimation = feedbackSheet.findViewById(ViewIds.waitingAnimationId);
        bottomLabel = feedbackSheet.findViewById(ViewIds.waitingInstructionId);
        linkLabelText = feedbackSheet.findViewById(ViewIds.waitingDescId);
        countdownText = feedbackSheet.findViewById(ViewIds.countdownTextId);
        actionBarLayout = feedbackSheet.findViewById(ViewIds.footerLayoutId);
        hintText2 = feedbackSheet.findViewById(ViewIds.instruction3Id);
        retryText = feedbackSheet.findViewById(ViewIds.instruction2Id);
        contactText = feedbackSheet.findViewById(ViewIds.action2Id);
        retakeButton = feedbackSheet.findViewById(ViewIds.action1Id);
        expiredText = feedbackSheet.findViewById(ViewIds.apologiesId);

        // Prefer the remotely provided animation, otherwise fall back to the local one
        String remoteAnimation = SdkConfig.remoteAnimations.find("animation_wl.json");
        if (remoteAnimation != null) {
            checkmarkAnimation.y(remoteAnimation, null);
        } else {
            // The animation comes from the remote file first, then the name the SDK returns, then
            // the bundled default when that name is null.
            String local = IDnowSDK.getWaitingListAnimationName(context);
            checkmarkAnimation.setAnimation(local != null ? local : "animate_waiting_screen_animation.json");
        }
        checkmarkAnimation.v();
        checkmarkAnimation.t(true);
        bottomLabel.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.instruction1",
                Localization.waitingScreenInstruction1));
        linkLabelText.setText(Localization.getMessageOrDefault(context,
                "js.mobile.videoidentplus.take.agent.waiting.desc.3",
                Localization.agentWaitingDesc3));
        hintText2.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.instruction3",
                Localization.waitingScreenInstruction3));
        expiredText.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.apologies",
                Localization.waitingScreenApologies));
        retryText.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.instruction2",
                Localization.waitingScreenInstruction2));
        contactText.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.action2",
                Localization.waitingScreenAction2));
        retakeButton.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.action1",
                Localization.waitingScreenAction1));

        // The primary action goes to updateLayoutVisibility and the contact text closes the flow
        // through onCloseClicked.
        retakeButton.setOnClickListener(v -> updateLayoutVisibility(v));
        contactText.setOnClickListener(v -> onCloseClicked(v));
        reloadPage();
        // Back presses and outside touches no longer dismiss the sheet. Back key events go to
        // onBackKeyPressed instead.
        feedbackSheet.setCancelable(false);
        feedbackSheet.setOnKeyListener((dialog, keyCode, event) -> onBackKeyPressed(dialog, keyCode, event));
    }

    /**
     * Switches the screen to the waiting-list layout. agentDesc4Text, agentLayout4,
     * checkBackContainer, agentIdleAnimation, chatCounterView, agentLayout5 and confirmButton are
     * not looked up here and must already be bound.
     */
    public void setupWaitingListViews() {
        // Set before any view work, so the flag is true even if a later lookup fails.
        waitingListShown = true;
        if (SdkConfig.isMirrored) {
            agentLayout3.setVisibility(View.GONE);
            agentContainer.setVisibility(View.VISIBLE);
            // agentInfoText is hidden only in mirrored mode. Otherwise its visibility is left as
            // it was.
            agentInfoText.setVisibility(View.GONE);
        } else {
            agentLayout3.setVisibility(View.VISIBLE);
            agentContainer.setVisibility(View.GONE);
        }
        callbackButton = findViewById(ViewIds.callbackButtonId);
        // The same view id is used for the date text and the cancel text
        int dateTextId = ViewIds.dateTextId;
        dateText = findViewById(dateTextId);
        agentWaitingPanel = findViewById(ViewIds.agentWaitingPanelId);
        hourglassAnimation = findViewById(ViewIds.hourglassAnimationId);
        hourglassAnimation.v();
        hourglassAnimation.setAnimation("static_step_id_scan.json");
        timerText = findViewById(ViewIds.timerTextId);
        counterText2 = findViewById(ViewIds.counterText2Id);
        ageText = findViewById(ViewIds.ageTextId);
        errorView = findViewById(ViewIds.errorViewId);
        infoLabel = findViewById(ViewIds.infoLabelId);
        errorText = findViewById(ViewIds.errorTextId);
        // dateText and pushNotifyLinkText are the same view, so the cancel text set below replaces
        // whatever dateText showed.
        pushNotifyLinkText = findViewById(dateTextId);
        timerText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.title",
                Localization.agentWaitingTitle));
        counterText2.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.desc.1",
                Localization.agentWaitingDesc1));
        ageText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.desc.2",
                Localization.agentWaitingDesc2));
        infoLabel.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.desc.3",
                Localization.agentWaitingDesc3));
        errorText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.desc.4",
                Localization.agentWaitingDesc4));
        pushNotifyLinkText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.cancel",
                Localization.agentWaitingCancel));
        callbackButton.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.button",
                Localization.agentWaitingButton));
        agentDesc4Text.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.desc.2",
                Localization.agentDescription2));
        agentLayout4.setVisibility(View.VISIBLE);
        checkBackContainer.setVisibility(View.GONE);
        agentIdleAnimation.setVisibility(View.GONE);
        chatCounterView.setMaxLines(2);
        chatCounterView.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.no",
                Localization.agentWaitingNo));

        // The cross button swaps the description to desc.3 and hides both the push panel and the
        // check-back container. The waiting list itself stays.
        agentLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackEvent("Waiting list cross button clicked",
                        "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_CROSS_BTN",
                        "Waiting list (Push notification)",
                        "Button click events", null);
                AppLogger.logEvent("COUNTLY LOG", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_CROSS_BTN");
                agentDesc4Text.setText(Localization.getMessageOrDefault(getApplicationContext(),
                        "js.mobile.videoidentplus.take.agent.desc.3",
                        Localization.agentDescription3));
                agentLayout4.setVisibility(View.GONE);
                checkBackContainer.setVisibility(View.GONE);
            }
        });
        confirmButton.setOnClickListener(view -> showPushSuccessScreen(view));
    }

    /**
     * Shows either the "something wrong" screen (wrongData true, with retry) or the "country not
     * listed" screen.
     */
    public void showErrorScreen(boolean wrongData) {
        // This is the Activity's own destroyed state, not the isDestroyed field, so a screen
        // closed via markSessionFinished still gets here.
        if (isDestroyed()) {
            return;
        }
        // Any open dialog is dismissed first so it does not cover the error layout.
        dismissDialog();
        constraintContainer.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        actionsLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        codeLabel = findViewById(ViewIds.codeLabelId);
        cancelText = findViewById(ViewIds.cancelTextId);
        nextButton2 = findViewById(ViewIds.nextButton2Id);
        checkAnimation = findViewById(ViewIds.checkAnimationId);
        if (wrongData) {
            codeLabel.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.somehting.wrong.title",
                    Localization.somethingWrongTitle));
            cancelText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.somehting.wrong.desc",
                    Localization.somethingWrongDesc));
            checkAnimation.setAnimation("static_front_back_id_alert.json");
            checkAnimation.v();
            nextButton2.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.somehting.wrong.button",
                    Localization.somethingWrongButton));
            nextButton2.setOnClickListener(v -> onRetryClicked(v));
        } else {
            codeLabel.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.country.not.listed.title",
                    Localization.countryNotListedTitle));
            cancelText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.country.not.listed.desc",
                    Localization.countryNotListedDesc));
            checkAnimation.setAnimation("static_step_id_scan.json");
            checkAnimation.v();
            nextButton2.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.country.not.button",
                    Localization.countryNotListedButton));
            nextButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the start-call flag before asking the host to pause. If
                    // activityContext is not an SdkEventListener, only the flag changes.
                    IDnowSDK.getInstance().setStartCallIssued(false);
                    if (activityContext instanceof SdkEventListener) {
                        ((SdkEventListener) activityContext).onPauseRequest();
                    }
                }
            });
        }
    }

    /**
     * post defers the setup to a later pass of the UI message queue, after the current layout work
     * has finished.
     */
    public void scheduleWebViewLoad(WebView webView, Activities_VideoLiveStreamActivity_Super activity) {
        webView.post(() -> setupContractView(webView, activity));
    }

    /**
     * Does nothing once autoStart is true. markSessionFinished sets it, so no notification service
     * is bound after the session ends.
     */
    public void bindKillNotificationService() {

        if (!autoStart) {
            serviceConnection = new ServiceConnection() {

                //                when service will get connected , that call back method will get called
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Util_KillNotificationService.LocalBinder localBinder = (Util_KillNotificationService.LocalBinder) service;
                    localBinder.service.startService(new Intent(context, Util_KillNotificationService.class));
                    // The builder is stored first because the steps below fetch it back through
                    // getNotificationBuilder. The order must stay as is.
                    Activities_VideoLiveStreamActivity_Super.setNotificationBuilder(
                            Activities_VideoLiveStreamActivity_Super.this,
                            new Notification.Builder(context)
                            .setContentTitle(
                                    getExplanationView(Activities_VideoLiveStreamActivity_Super.this)
                                    .getExplanationTitleText())
                            .setContentText(
                                    Localization.getMessageOrDefault(getApplicationContext(),
                                            "js.mobile.ident.notif.content",
                                            Localization.notificationContent))
                            .setSmallIcon(DrawableResources.notificationIcon)
                            .setOngoing(true));

                    Intent intent = new Intent(context, ActivityClassProvider.getActivityClass());
                    // Tapping the notification brings back the existing screen instance instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                                    | PendingIntent.FLAG_IMMUTABLE);

                    ActivityNavigator.getNotificationHelper(context).cancel();
                    Activities_VideoLiveStreamActivity_Super.getNotificationBuilder(
                                    Activities_VideoLiveStreamActivity_Super.this)
                            .setContentIntent(pi); // Set pending intent

                    // The fixed id means a repeated connect replaces the same notification instead
                    // of adding another.
                    Activities_VideoLiveStreamActivity_Super.getNotificationManager(
                                    Activities_VideoLiveStreamActivity_Super.this)
                            .notify(1010101013, Activities_VideoLiveStreamActivity_Super.getNotificationBuilder(
                                            Activities_VideoLiveStreamActivity_Super.this)
                                    .build());
                }

                //                when service get disconnected this method will get callback
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Not implemented
                }

            };

            try {
                bindService(new Intent(Activities_VideoLiveStreamActivity_Super.this, Util_KillNotificationService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE);
                // Set only after bindService returned without throwing.
                eSignInitialized = true;
            } catch (Exception e) {
                AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Bind service failed", e);
                SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.ERROR.getValue());
                SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.INFO.getValue());
            }
        }
    }

    /**
     * Moves the chat panel (backPanel2) into bottomLayout3. It runs only with chat enabled and a
     * bound panel.
     */
    public void removeChatButton(boolean isAdapter) {
        if (IDnowSDK.enableChat && backPanel2 != null) {
            // The panel can sit in either parent, so it is removed from both. Each removal has its
            // own try so one failure does not skip the other.
            try {
                rootLayout.removeView(backPanel2);
            } catch (Exception e2) {
                AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Remove chat button failed", e2);
                SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.ERROR.getValue());
                SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.INFO.getValue());
            }

            try {
                bottomLayout3.removeView(backPanel2);
            } catch (Exception e2) {
                AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Remove chat button failed", e2);
                SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.ERROR.getValue());
                SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.INFO.getValue());
            }
            if (isAdapter) {
                try {
                    rootLayout.removeView(backPanel2);
                } catch (Exception e2) {
                    AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Remove chat button failed", e2);
                    SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.ERROR.getValue());
                    SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.INFO.getValue());
                }
                // addView throws if the child still has a parent, so the removals above must come
                // first.
                bottomLayout3.addView(backPanel2);
                return;
            }
            // The no-argument Handler uses the calling thread's looper, so this path must run on a
            // thread with a Looper, normally the UI thread. The panel is re-added 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getRootLayout(Activities_VideoLiveStreamActivity_Super.this).removeView(
                                getBackPanel(Activities_VideoLiveStreamActivity_Super.this));
                    } catch (Exception e3) {
                        AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Remove chat button failed", e3);
                        SdkLogger.log(
                                getApplicationContext(), "error : " + e3.getMessage(), LogLevel.ERROR.getValue());
                        SdkLogger.log(
                                getApplicationContext(), "error : " + e3.getMessage(), LogLevel.INFO.getValue());
                    }
                    // Not guarded. The panel must have no parent again by the time this runs.
                    getBottomLayout(Activities_VideoLiveStreamActivity_Super.this)
                            .addView(getBackPanel(Activities_VideoLiveStreamActivity_Super.this));
                }
            }, 500L);
        }
    }

    /**
     * Formats timeoutMillis as minutes:seconds, with only the seconds zero-padded. For example,
     * 125000 ms gives ": 2:05" and 600000 ms gives ": 10:00".
     */
    public void updateElapsedTime() {
        long tempTime = timeoutMillis / 60000;
        long tempTimeMS = (timeoutMillis % 60000) / 1000;
        String time = "" + tempTime;
        time += ":";
        if (tempTimeMS < 10) {
            time += "0";
        }
        time += tempTimeMS;
        this.countdownText.setText(": " + time);
    }

    public void handleWatermarkVisibility(View powerByLabel) {
        if (!IDnowSDK.getShowPoweredBy()) {
            powerByLabel.setVisibility(View.GONE);
        } else {
            powerByLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the session: hints off, the field marked destroyed, and autoStart set so
     * bindKillNotificationService returns early from now on.
     */
    public void markSessionFinished() {

        SdkConfig.showHints = false;
        isDestroyed = true;
        autoStart = true;
    }

    /**
     * Goes back to the first photo step and restores the default hint icon.
     */
    public void resetPhotoStep() {
        currentStep = 0;
        hintPanel.setVisibility(View.GONE);
        setTintedDrawable(avatarImage, false, DrawableResources.hintIcon);
    }

    public void checkPushNotificationPanel() {
        // frameWidth is taken as seconds. With frameWidth 30, this is true once 30000 ms have
        // passed since startTime2.
        boolean timeoutReached = (System.currentTimeMillis() - (SdkConfig.frameWidth * 1000)) >= startTime2;

        // Outside a forced waiting list, every flag must line up and the session must not be
        // finished. currentStepName is read only when redirectUrl is null and must then be
        // non-null.
        if ((SdkConfig.isBackSide && !SdkConfig.isDebugOverlay && !SdkConfig.isFaceDetected && (
                SdkConfig.redirectUrl != null || SdkConfig.currentStepName.equals("SMS"))
                && !finished) || IDnowSDK.isForcedWaitingList()) {

            // The panel opens on elapsed time, on lastStatusCode reaching frameHeight, or at once
            // for a forced waiting list.
            if (timeoutReached || SdkConfig.lastStatusCode >= SdkConfig.frameHeight
                    || IDnowSDK.isForcedWaitingList()) {
                AppLogger.logInfo("IDNOW_Activities_VideoLiveStreamActivity_Super", "Push notification panel opened.");
                explanationView.setNotifyViaPushViewVisibility(true);
                explanationView.setDividerTopVisibility(false);
            }
        }
    }

    /**
     * Builds the link span for approval phrases. pdfPath is bound once, when the span is created.
     */
    public ClickableSpan createApprovalLinkSpan(final String pdfPath) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppLogger.logInfo("IDNOW_Activities_VideoLiveStreamActivity_Super",
                        "Approval phrases link or file path : " + pdfPath);
                // A null path makes the click do nothing.
                if (pdfPath != null) {
                    // The https check comes first, so an https link ending in .pdf opens in the
                    // browser, not in the PDF viewer.
                    if (pdfPath.contains("https")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfPath));
                        startActivity(browserIntent);
                    } else if (pdfPath.contains("pdf") || pdfPath.equals("")) {
                        if (pdfPath.equals("")) {
                            Toast.makeText(context, "currently the PDF document is not possible to load",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent mIntent = new Intent(context, Activities_PDFViewer.class);
                            startActivity(mIntent);
                        }
                    } else {
                        // Any other value is treated as relative and appended to the web host for
                        // the current transaction token.
                        String path2 = SdkConfig.server.getWebHost(IDnowSDK.getTransactionToken()) + pdfPath;
                        ScreenRouter.openDocument(context, path2);
                    }
                }
            }
        };
    }

}
