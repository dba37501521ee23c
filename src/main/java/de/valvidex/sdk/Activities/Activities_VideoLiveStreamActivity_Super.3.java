package de.valvidex.sdk.Activities;

import showCaptureStep.BaseActivity;
import showCaptureStep.CameraPreviewController;
import callbacks.AgentCallback;
import callbacks.ApprovalCallback;
import callbacks.CancelCallback;
import callbacks.UploadCallback;
import app.ui.SuggestionAdapter;
import app.http.PageWebViewClient;
import camera.CameraManager2;
import capture.CaptureKind;
import imaging.ImageEncoder;
import imagecapture.CameraCallbacks;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ResourceIdsPrimary;
import de.valvidex.sdk.ResourceIdsSecondary;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.models.Models_Customer;
import de.valvidex.sdk.models.Models_RegistrationeSign;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.IDnowForegroundService;
import de.valvidex.sdk.util.ItemClickListener;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.util.IdnowWebViewClient;
import de.valvidex.sdk.util.SignatureDrawView;
import de.valvidex.sdk.views.ESignatureOverlayView;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Base screen for the live video identification and signing flow. It holds the views, callbacks
 * and capture state that the listener classes reach through the static access helpers below.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener{

    public TextView agentInfoText;
    public Boolean connectionAllowed;
    public TextView ageText;
    private TextView statusText;
    public Context context;
    private SignatureDrawView drawView;
    Context activityContext;
    public byte[] imageBytes;
    public WebView contractWebView;
    public LottieAnimationView identLottie;
    public String sessionToken;
    public ServiceConnection serviceConnection;
    private ArrayList allSignatureViews;
    private CameraCallbacks.CaptureCallback cameraCallback;
    public TextView agentStatusText;
    private ArrayList pendingItems;
    public TextView agentWaitingHeader;
    public ImageView capturedImageView;
    public RelativeLayout documentLayout;
    CameraPreviewController identService;
    private RelativeLayout agentLayout;
    public TextView timerText;
    AgentCallback agentCallback;
    private SuggestionAdapter chatAdapterHolder;
    UploadCallback documentCallback;
    public FrameLayout cameraFrame;
    SharedPreferences.Editor prefsEditor;
    ApprovalCallback approvalCallback;
    private View bottomPanelLeft;
    private View bottomDivider;
    public LinearLayout progressLeft;
    public LottieAnimationView logoAnimation;
    CancelCallback cancelCallback;
    private View bottomPanelRight;
    public LinearLayout progressRight;
    public LottieAnimationView logoAnimation2;
    public LinearLayout progressLabelLeft;
    public LottieAnimationView hourglassAnimation;
    private CompletionHelper completionHelper;
    public LinearLayout progressLabelRight;
    private ESignatureOverlayView signatureOverlay;
    private SessionHandler sessionHandler;
    public LinearLayout separatorLayout;
    public LinearLayout agentContainer;
    private RelativeLayout rootLayout;
    public LinearLayout agentLayout4;
    private RelativeLayout bottomLayout;
    public ConstraintLayout constraintContainer;
    private CameraCutoutOverlayView cutoutOverlay;
    LottieAnimationView waitingAnimation;
    private ImageView avatarImage;
    public View cameraPreviewContainer;
    TextView cancelText;
    private ImageView logoImage;
    public PreviewView cameraPreview;
    TextView codeLabel;
    public LottieAnimationView checkAnimation;
    private ListView agentList;
    public CameraManager2 cameraController;
    Button nextButton;
    public LottieAnimationView blinkAnimation;
    LinearLayout contentLayout;
    public LinearLayout contentLayout3;
    LinearLayout buttonLayout2;
    LinearLayout backIdContainer;
    public View abortContainer;
    private EditText chatInputEditText;
    public TextView pushNotifyLinkText;
    private EditText emailInput2;
    public LinearLayout backIdContainer2;
    private EditText codeInputEditText;
    private RelativeLayout backPanelLayout;
    private RelativeLayout chatPanelLayout;
    LinearLayout accountLayout4;
    private RelativeLayout accountLayout3;
    ConstraintLayout contentConstraintLayout;
    public Button confirmButton;
    private RelativeLayout bannerLayout;
    private ImageView closeImage2;
    private ImageView backImage;
    public LottieAnimationView successAnimation;
    public TextView agentDesc2Text;
    private TextView headlineText;
    public TextView agentDesc3Text;
    private TextView descriptionText;
    public LottieAnimationView agentIdleAnimation;
    private EditText emailEditText;
    public TextView bottomLabelText;
    private EditText phoneEditText;
    public TextView errorText;
    private Button callbackButton;
    public TextView countdownText;
    public boolean isActive = false;
    private boolean autoStart = false;
    private int resultCode = 1;
    public long lastWaitingTime = 0L;
    private Boolean errorFlag;
    private final ArrayList itemList;
    private int chatScrollPosition;
    String deviceModel, deviceManufacturer;
    public String callbackUrl;
    File frontFile, faceFile;
    public String backImagePath, backFileName, chatTitle;
    public AlertDialog errorDialog;
    public Runnable pendingAction;
    public Runnable contractRetryTask;

    /**
     * Requires signatureOverlay to be set, because the drawing view is placed into its contract
     * placeholder.
     */
    private void setupSignatureView() {
        drawView = new SignatureDrawView(this);
        drawView.setDrawingCacheEnabled(true);

        Drawable drawable = getResources().getDrawable(DrawableResources.signatureBackground);
        drawView.setBackground(drawable);
        ViewGroup drawingPanel = signatureOverlay.getSignContractView().getDrawingViewPlaceholder();
        drawingPanel.addView(drawView);

        drawView.setOnTouchListener(this::onSignatureTouched);
    }

    /**
     * The cast requires context to be an instance of this activity. The overlay background is set
     * before the step is shown.
     */
    private void showStepWithColor(String step, View view) {
        ((Activities_VideoLiveStreamActivity_Super) context).signatureOverlay.setBackgroundViewColor(getResources().getColor(ColorRes.background));
        showStep(step);
    }

    // Static accessors used by the listener classes.
    static void accessSetupButtonLayout(Activities_VideoLiveStreamActivity_Super activity) {
        activity.setupButtonLayout();
    }

    private void startSigningStep() {
        markSigningStarted(3);
    }

    static void accessSetupInputLayout(Activities_VideoLiveStreamActivity_Super activity) {
        activity.setupInputLayout();
    }

    private void setupSignButtons() {
        // Next starts disabled. The touch handler below marks the signature as drawn.
        signatureOverlay.setESignatureNextButtonEnabled(false);

        signatureOverlay.setESignatureNextButtonListener(this::onSignNextClicked);
        signatureOverlay.setESignatureCancelListener(this::onSignCancelClicked);
    }

    private void onRetakeClicked(View view) {
        // Clears the previous shot before the preview restarts. Then the capture state is reset
        // for the retake side.
        capturedImageView.setImageBitmap(null);
        try {
            cameraController.startPreview();
        } catch (Error e) {
            AppLogger.e("IDNOW_Activities_VideoLiveStreamActivity_Super", "Start camera preview failed", e);
        }
        showCaptureState(SdkConfig.retakePhotoSide, false);
    }

    static void accessShowContractWeb(Activities_VideoLiveStreamActivity_Super activity) {
        activity.showContractWeb();
    }

    /**
     * Requires codeInputEditText and emailInput2 to be bound already, because listeners are
     * attached to them here without looking them up.
     */
    private void bindViewsAndListeners() {
        accountLayout3 = this.findViewById(ViewIds.accountLayout);
        bannerLayout = this.findViewById(ViewIds.bannerLayout);
        backImage = this.findViewById(ViewIds.backImage);
        closeImage2 = this.findViewById(ViewIds.closeImage);

        codeInputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);

                // The code field forwards the tap to the video container, marks capture active and
                // prefills from the "EMAIL" source. Returning false leaves the event unconsumed.
                getVideoContainerLayout(Activities_VideoLiveStreamActivity_Super.this).performClick();
                setCaptureActive(Activities_VideoLiveStreamActivity_Super.this, true);
                prefillEditText(getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this), "EMAIL");
                return false;
            }
        });

        emailInput2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);

                getOverlayLayout(Activities_VideoLiveStreamActivity_Super.this).performClick();
                // The mirror of the code field, for the "PHONE" source, with capture marked
                // inactive.
                setCaptureActive(Activities_VideoLiveStreamActivity_Super.this, false);
                prefillEditText(getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this), "PHONE");
                return false;
            }
        });

        // Three layouts are possible. A pending poll that is not locked shows the account area
        // without banner or back image. A locked pending poll shows all of them plus the close
        // image. With no pending poll, the account and close views are hidden.
        if (SdkConfig.hasPendingPoll && !SdkConfig.isLocked) {
            accountLayout3.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
            setupToggleButtons();
        } else if (SdkConfig.hasPendingPoll && SdkConfig.isLocked) {
            accountLayout3.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.VISIBLE);
            closeImage2.setVisibility(View.VISIBLE);
            setupToggleButtons();
        } else {
            closeImage2.setVisibility(View.GONE);
            accountLayout3.setVisibility(View.GONE);
        }
    }

    static void accessPrefillEditText(Activities_VideoLiveStreamActivity_Super activity, EditText editText, String sourceTag) {
        activity.prefillEditText(editText, sourceTag);
    }

    private void showContractWeb() {
        resultCode = 2;
        signatureOverlay.getSignContractView().setVisibility(View.GONE);
        signatureOverlay.setButtonViewVisible(false);
        documentLayout.setVisibility(View.INVISIBLE);
        contractWebView.setVisibility(View.VISIBLE);
        contractWebView.setWebViewClient(new IdnowWebViewClient(context));
        contractWebView.getSettings().setJavaScriptEnabled(true);
        contractWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // No-cache mode plus clearing the cache makes the contract page load fresh on every visit.
        contractWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        contractWebView.clearCache(true);
        contractWebView.setWebViewClient(new PageWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).refreshLoadingState();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).refreshLoadingState();
                super.onPageStarted(view, url, favicon);
            }
        });

        contractWebView.setWebChromeClient(new WebChromeClient() {
            private void styleDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(ColorRes.dialogButtonText));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(ColorRes.dialogButtonText));

                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setBackgroundColor(getResources().getColor(ColorRes.dialogButtonBackground));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setBackgroundColor(getResources().getColor(ColorRes.dialogButtonBackground));
                dialog.getWindow().setBackgroundDrawableResource(ColorRes.background);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (SdkConfig.docExpired) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), ResourceIdsSecondary.dialogTheme);
                    builder.setTitle(SdkStrings.getMessageOrDefault(Activities_VideoLiveStreamActivity_Super.this.getApplicationContext(), "js.mobile.ident.esign.dialog.title", SdkStrings.esignDialogTitle));
                    builder.setMessage(message);
                    builder.setPositiveButton(SdkStrings.getMessageOrDefault(Activities_VideoLiveStreamActivity_Super.this.getApplicationContext(), "js.mobile.common.ok", SdkStrings.commonOk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
                    builder.setNegativeButton(SdkStrings.getMessageOrDefault(Activities_VideoLiveStreamActivity_Super.this.getApplicationContext(), "js.mobile.common.cancel", SdkStrings.commonCancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    // AlertDialog.getButton returns null until the dialog is shown, so the buttons
                    // are styled from the show listener.
                    dialog.setOnShowListener(dialogInterface -> styleDialogButtons(dialog, dialogInterface));
                    dialog.show();
                    return true;
                }
                return super.onJsConfirm(view, url, message, result);
            }
        });

        if (SdkConfig.hasMicPermission) {
            signatureOverlay.setShowContractTextViewVisible(false);
            signatureOverlay.setBufferViewVisible(false);

            // REGISTER is loaded when flash is unsupported or the previous flow completed;
            // otherwise LOGIN is loaded. The completed flag is consumed here, so a second visit
            // with flash support loads LOGIN.
            if (!SdkConfig.isFlashSupported || SdkConfig.isCompleted) {
                ViewUtils.loadSigningPage(context, "REGISTER", null, contractWebView);
                SdkConfig.isCompleted = false;
            } else {
                ViewUtils.loadSigningPage(context, "LOGIN", null, contractWebView);
            }
        } else {
            signatureOverlay.setBackgroundViewVisibility(false);
            signatureOverlay.setProgressBarLoadingContractVisible(false);
            signatureOverlay.setProgressBarHeadlineVisible(false);
            signatureOverlay.setProgressBarDescriptionVisible(false);
            // Without mic permission, the session label is loaded directly as the page URL and the
            // loading indicators are hidden.
            contractWebView.loadUrl(SdkConfig.sessionLabel);
            attachWebViewClient(contractWebView);
        }
    }

    static void accessScaleBitmapIntoView(Activities_VideoLiveStreamActivity_Super activity, Bitmap bitmap, ImageView view) {
        activity.scaleBitmapIntoView(bitmap, view);
    }

    /**
     * Copies the stream into memory in 1024-byte chunks and returns everything read. An empty
     * stream gives an empty array. The loop stops on the first read that returns 0 or -1, so a
     * zero-byte read also ends it.
     */
    private static byte[] readAllBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int bytesRead;
        while ((bytesRead = stream.read(chunk, 0, chunk.length)) > 0) {
            buffer.write(chunk, 0, bytesRead);
        }
        return buffer.toByteArray();
    }

    static RelativeLayout getAgentLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.agentLayout;
    }

    static void accessSetOverlayType(Activities_VideoLiveStreamActivity_Super activity, CaptureKind kind) {
        activity.setOverlayType(kind);
    }

    public static boolean isValidEmail(String email) {
        return Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,7}$")
                .matcher(email).matches();
    }

    static RelativeLayout getChatPanelLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.chatPanelLayout;
    }

    static void accessUnderlineLinkText(Activities_VideoLiveStreamActivity_Super activity) {
        activity.underlineLinkText();
    }

    static RelativeLayout getBackPanelLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.backPanelLayout;
    }

    static void accessShowCapturedImage(Activities_VideoLiveStreamActivity_Super activity, File file, CaptureTypes.CaptureStep captureStep) {
        activity.showCapturedImage(file, captureStep);
    }

    private void markPreviewStep() {
        markSigningStarted(1);
    }

    private void stopForegroundService() {
        stopService(new Intent(this, IDnowForegroundService.class));
    }

    static CameraCutoutOverlayView getCutoutOverlay(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.cutoutOverlay;
    }

    static void accessBuildApprovalLinks(Activities_VideoLiveStreamActivity_Super activity) {
        activity.buildApprovalLinks();
    }

    private void onContentClicked(View v) {
        showContentLayout();
    }

    static RelativeLayout getBottomLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.bottomLayout;
    }

    static void accessUpdateWaitingInformation(Activities_VideoLiveStreamActivity_Super activity, Models_Customer customer) {
        activity.updateWaitingInformation(customer);
    }

    /**
     * Returning false leaves the touch unconsumed so the drawing view still receives it. Any touch
     * counts as a drawn signature.
     */
    private boolean onSignatureTouched(View v, MotionEvent event) {
        autoStart = true;
        signatureOverlay.setSignatureDrawn(true);
        return false;
    }

    static EditText getChatInputEditText(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.chatInputEditText;
    }

    static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        return readAllBytes(inputStream);
    }

    private void onSignNextClicked(View v) {
        if (SdkConfig.isDemoMode) {
            // A view can have only one parent, so both footer panels are detached before the
            // overlay adds them again. Without this, addView would throw.
            ViewGroup parent = (ViewGroup) bottomPanelRight.getParent();
            if (parent != null) {
                parent.removeView(bottomPanelRight);
            }

            ViewGroup parent2 = (ViewGroup) bottomPanelLeft.getParent();
            if (parent2 != null) {
                parent2.removeView(bottomPanelLeft);
            }

            bottomPanelRight.setBackgroundColor(context.getResources().getColor(ColorRes.background));
            bottomPanelLeft.setBackgroundColor(context.getResources().getColor(ColorRes.background));
            signatureOverlay.addFooterView(bottomPanelRight);
            signatureOverlay.addFooterView(bottomPanelLeft);
            bottomPanelRight.setVisibility(View.VISIBLE);
        } else {
            // Outside demo mode, the signature is submitted as an empty string together with the
            // agent callback.
            identService.submitSignature("", agentCallback);
        }
    }

    static RelativeLayout getRootLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.rootLayout;
    }

    private void startApprovalFlow(String offerUrl) {
        SdkConfig.debugMode = true;
        identService.sendApproval(offerUrl, cancelCallback);
    }

    private void onSignCancelClicked(View v) {
        ViewUtils.cancelSigning(context, false);
    }

    private void buildApprovalLinks() {
        View rowView;
        SpannableString linkText;
        ImageView statusIcon;
        TextView linkLabel;

        // The list is replaced on every call. Each element of allSignatureViews must be a
        // SpannableString, or the cast below fails.
        pendingItems = new ArrayList();
        Iterator linkIterator = allSignatureViews.iterator();
        while (linkIterator.hasNext()) {
            linkText = (SpannableString) linkIterator.next();

            rowView = LayoutInflater.from(context).inflate(LayoutIds.linkRow, null);

            statusIcon = rowView.findViewById(ViewIds.linkStatusIcon);
            // Every consent row starts unchecked, and the tag mirrors that state as false.
            ViewUtils.setCheckIcon(statusIcon, false);
            statusIcon.setTag(false);

            linkLabel = rowView.findViewById(ViewIds.linkLabel);
            linkLabel.setClickable(true);
            linkLabel.setText(linkText);
            // LinkMovementMethod is what makes the link spans in the text react to taps.
            linkLabel.setMovementMethod(LinkMovementMethod.getInstance());
            linkLabel.setLinkTextColor(getResources().getColor(ColorRes.linkText));
            rowView.setOnClickListener(new ItemClickListener());

            // 8dp padding on every side, converted to pixels for the current screen density.
            rowView.setPadding(ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 8), ViewUtils.dpToPx(context, 8));
            signatureOverlay.addConsentRow(rowView);
        }
    }

    static ListView getAgentList(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.agentList;
    }

    /**
     * The dialog is dismissed before the capture step for the current photo side restarts.
     */
    private void retryCapture() {
        dismissDialog();
        startCaptureStep(SdkConfig.currentPhotoSide, true);
    }

    /**
     * The order matters. The result code 3 is reported to the SDK and set on the activity before
     * the task is finished. The next screen starts only after that.
     */
    private void finishAndExit(final Dialog dialog, final Context context, View view) {
        dialog.dismiss();
        // showContractWeb reads this flag to load the REGISTER page, then sets it back to false.
        SdkConfig.isCompleted = true;
        final Intent intent;
        if (IDnowSDK.isShowVideoOverviewCheck(context)) {
            intent = new Intent(context, IDnowSDK.getCheckScreenActivity());
        } else {
            intent = new Intent(context, Activities_EntryActivity.class);
        }
        // CLEAR_TOP brings back an existing instance of the target activity and closes the
        // activities stacked above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IDnowSDK.updateResultCode(3);
        IDnowSDK.getInstance().deliverResult(3, getIntent());
        setResult(3, getIntent());
        cancelPendingRequests();
        finishAndRemoveTask();
        // The next screen opens only when liveness has not passed, or when the entry activity is
        // overridden. Otherwise the flow ends at this point.
        if (!SdkConfig.isLivenessPassed || IDnowSDK.getOverrideEntryActivity()) {
            context.startActivity(intent);
        }

        // Clears the liveness flag after it has been read above, so a later session starts with it
        // false.
        SdkConfig.isLivenessPassed = false;
    }

    static ArrayList getAllSignatureViews(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.allSignatureViews;
    }

    /**
     * The processing dialog is shown before the step is updated and the upload starts.
     */
    private void startCaptureFlow() {
        errorDialog = showProcessingDialog(errorDialog);

        CaptureTypes.updateCaptureStep(SdkConfig.currentPhotoSide, true, activityContext);
        CaptureTypes.CaptureStep captureStep = SdkConfig.currentPhotoSide;
        if (captureStep != null) {
            // True only when the current capture step is the face step.
            connectionAllowed = captureStep.equals(CaptureTypes.CaptureStep.face);

            byte[] encodedImage = ImageEncoder.encoder.encode(callbackUrl, 90);
            identService.uploadImage(this, this, encodedImage, captureStep, documentCallback);
        } else {
            AppLogger.d("IDNOW_Activities_VideoLiveStreamActivity_Super", "Unknown image type. Check the code");
        }
    }

    /**
     * Fields that still contain "***" are masked values and are not copied into the config. The
     * checks run in this order: email present, phone present, email format, phone format. The
     * first failure shows its message and returns.
     */
    private void submitRegistration(Context context, WebView amlView, Dialog dialog, View clickedView) {
        if (!phoneEditText.getText().toString().contains("***")) {
            SdkConfig.transactionId = phoneEditText.getText().toString();
        }
        if (!emailEditText.getText().toString().contains("***")) {
            SdkConfig.sessionId = emailEditText.getText().toString();
        }
        if (!phoneEditText.getText().toString().contains("***")) {
            SdkConfig.transactionId = phoneEditText.getText().toString();
        }
        if (SdkConfig.sessionId.equals("")) {
            ViewUtils.showMessage(context, "js.signing.email.presence");
            return;
        }
        if (SdkConfig.transactionId.equals("")) {
            ViewUtils.showMessage(context, "js.signing.mobilenumber.presence");
            return;
        }
        if (!isValidEmail(SdkConfig.sessionId.toString())) {
            ViewUtils.showMessage(context, "js.signing.email.format");
            return;
        }
        // The phone must be "+" followed by digits only. "+491701234567" passes. "01701234567" and
        // "+49 170" fail and fall through to the format message.
        if (SdkConfig.transactionId.startsWith("+") && SdkConfig.transactionId.substring(1).matches("[0-9]+")) {
            Models_RegistrationeSign registration = new Models_RegistrationeSign(SdkConfig.sessionId, SdkConfig.transactionId);
            // An existing registration is updated only when uploads are ready and a session label
            // exists. Otherwise a new registration is sent.
            if (SdkConfig.isReadyToUpload && !SdkConfig.sessionLabel.equals("")) {
                identService.updateRegistration(context, phoneEditText.getText().toString(), isActive, amlView, registration, dialog);
                return;
            }
            if (identService == null) {
                // Created on first use. The cast requires the passed context to be an instance of
                // this activity.
                identService = new CameraPreviewController(((Activities_VideoLiveStreamActivity_Super) context).getApplicationContext());
            }
            identService.register(context, registration, dialog, amlView, isActive);
            return;
        }
        ViewUtils.showMessage(context, "js.signing.mobilenumber.format");
    }

    static ImageView getBackImage(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.backImage;
    }

    /**
     * A failure to take the picture is logged and shown as a long toast. No retry is started.
     */
    private void takePhoto() {
        try {
            cameraController.takePicture(cameraCallback);
        } catch (Exception e) {
            AppLogger.e("IDNOW_Activities_VideoLiveStreamActivity_Super", "Capture image failed", e);
            Toast.makeText(activityContext, getString(ResourceIdsPrimary.captureFailedMessage), Toast.LENGTH_LONG).show();
        }
    }
}
