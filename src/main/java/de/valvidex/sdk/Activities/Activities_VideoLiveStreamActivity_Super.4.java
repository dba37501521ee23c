package de.valvidex.sdk.Activities;

import base.BaseActivity;
import base.CameraPreviewController;

import app.ui.ChatMessageAdapter;
import app.ui.SuggestionAdapter;
import callbacks.ContractListener;
import overlay.CaptureKind;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.ResourceIdsPrimary;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.SdkEventListener;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.models.Models_ChatMessage;
import de.valvidex.sdk.models.Models_Customer;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.ScreenRouter;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.SignatureView;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.views.CompleteIdentificationView;
import de.valvidex.sdk.views.ESignatureOverlayView;
import de.valvidex.sdk.views.ExplanationView;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;

public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener,
        SuggestionAdapter.SelectionListener {
    public TextView titleText;
    private Button nextButton;
    public TextView resendCodeText;
    public Button showMoreButton;
    public Context context;
    private EditText firstNameInput;
    EditText verificationCodeInput;
    private EditText lastNameInput;
    private SignatureView signatureView;
    Context activityContext;
    private Button sendButton;
    Button confirmCodeButton;
    private TextView errorText;
    Button cancelCodeButton;
    public CountDownTimer countdownTimer;
    private EditText signingEmailInput;
    private EditText signingPasswordInput;
    public LinearLayout infoContainer;
    CameraPreviewController identService;
    private Notification.Builder notificationBuilder;
    private SuggestionAdapter suggestionAdapter;
    SharedPreferences preferences;
    private NotificationManager notificationManager;
    SharedPreferences.Editor prefsEditor;
    private View contactFormView;
    private View overlayView;
    public LinearLayout selectionLayout;
    private View introView;
    public LinearLayout cameraLayout;
    private CompleteIdentificationView completeIdentificationView;
    private ExplanationView explanationView;
    ContractListener iceClient;
    private ESignatureOverlayView signatureOverlay;
    private LinearLayout chatPanel;
    public LinearLayout captureHintLayout;
    private RelativeLayout chatContainer;
    private RelativeLayout chatOpenButtonContainer;
    public ConstraintLayout captureLayout;
    private CameraCutoutOverlayView cutoutOverlay;
    public View keyboardAwareView;
    private ChatMessageAdapter chatAdapter;
    public LinearLayout feedbackLayout;
    private ImageView chatSendIcon;
    LinearLayout personalDataLayout;
    public LinearLayout waitingLayout;
    public LinearLayout ratingLayout;
    LinearLayout addressLayout;
    public LinearLayout reconnectLayout;
    public View divider;
    private EditText addressInput;
    private EditText chatInput;
    LinearLayout contactLayout;
    public LinearLayout abortLayout;
    public TextView feedbackTitle;
    private EditText cityInput;
    LinearLayout codeEntryLayout;
    public TextView feedbackSubtitle;
    private EditText postalCodeInput;
    LinearLayout consentLayout;
    public TextView feedbackHint;
    private Button addressSubmitButton;
    LinearLayout resendCodeLayout;
    public Button submitFeedbackButton;
    private Button addressSkipButton;
    private RelativeLayout signatureLayout;
    ConstraintLayout codeEntryContainer;
    public RadioGroup ratingGroup;
    private RelativeLayout signatureButtonLayout;
    public LottieAnimationView loadingAnimation;
    public String feedbackComment;
    public LottieAnimationView successAnimation;
    public LottieAnimationView checkAnimation;
    public TextView timerMinutesText;
    public BottomSheetDialog bottomSheet;
    public LottieAnimationView loadingAnimation2;
    public TextView timerSecondsText;
    public BottomSheetDialog feedbackSheet;
    public LottieAnimationView checkAnimation2;
    public LottieAnimationView backCheckAnimation;
    public LottieAnimationView errorAnimation;
    public TextView ratingTitle;
    public LottieAnimationView checkmarkAnimation;
    public TextView ratingSubtitle;
    public LottieAnimationView frontCheckAnimation;
    public TextView infoText;
    public TextView agentNameText;
    public TextView countdownText;
    public TextView expandHintText;
    private EditText phoneInput;
    public TextView agentTitleText;
    public TextView countdownLabel;
    public TextView ratingHint;
    private EditText emailInput;
    public TextView codeDescriptionText;
    public TextView alternateInfoText;
    private Button continueButton;
    public TextView codeTitleText;
    public TextView countdownHint;
    public ImageButton closeButton;
    private long startTime = 0L;
    /**
     * 0 is the step during which waiting-queue updates are shown.
     */
    int currentStep = 0;
    private Boolean chatOpened;
    /**
     * Holds the chat messages shown by the chat adapter, and new messages are appended to it.
     */
    private final ArrayList chatMessages;
    private boolean isFullScreen;
    File frontImageFile;
    File backImageFile;
    File selfieImageFile;
    public int selectedRating;
    public boolean feedbackSubmitted;
    public boolean showAlternateInfo;
    public Runnable pendingAction;
    public Runnable contractRetryTask;

    // IME action "done" (6) hides the keyboard and submits the address form
    private boolean onAddressEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == 6) {
            ActivityNavigator.hideKeyboard(this, view);
            view.clearFocus();
            // A disabled submit button is not clicked. The keyboard is still hidden and the action
            // is consumed.
            if (addressSubmitButton.isEnabled()) {
                addressSubmitButton.performClick();
            }
            return true;
        }
        return false;
    }

    // Sets the view height to the given fraction of the screen height
    private void setHeightFraction(View view, double fraction) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The height is truncated to whole pixels. For example, 0.4 of a 2001 px screen gives 800
        // px. The view's layout params must be MarginLayoutParams.
        layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * fraction);
        view.setLayoutParams(layoutParams);
    }

    private void onPhoneVerificationClicked(View view) {
        requestPhoneVerification(null);
    }

    // Prefills masked contact data and restores it when the field is left empty
    private void setupMaskedContactField(EditText text, String type) {
        if (SdkConfig.maskedContactsEnabled && !SdkConfig.maskedPhone.isEmpty() && type.equals("PHONE")) {
            text.setText(SdkConfig.maskedPhone);
        }
        if (SdkConfig.maskedContactsEnabled && !SdkConfig.maskedEmail.isEmpty() && type.equals("EMAIL")) {
            text.setText(SdkConfig.maskedEmail);
        }
        // A click re-enables the field in case it was disabled.
        text.setOnClickListener(view -> text.setEnabled(true));
        text.setOnFocusChangeListener((view, hasFocus) -> {
            if (SdkConfig.maskedContactsEnabled) {
                // Gaining focus on a masked value clears it, so the user types a fresh value
                // rather than editing the mask.
                if (text.getText().toString().contains("***") && hasFocus) {
                    text.setText("");
                    return;
                }
                // Leaving the field empty brings back the masked text and restores the original
                // value into the config. The field then counts as unchanged.
                if (!hasFocus && text.getText().toString().isEmpty()) {
                    if (type.equals("EMAIL")) {
                        text.setText(SdkConfig.maskedEmail);
                        SdkConfig.email = SdkConfig.originalEmail;
                        return;
                    }
                    if (type.equals("PHONE")) {
                        text.setText(SdkConfig.maskedPhone);
                        SdkConfig.phoneNumber = SdkConfig.originalPhone;
                    }
                }
            }
        });
    }

    private void updateWaitingInformation(Models_Customer customer) {
        // A null customer leaves the screen unchanged. A customer without a request shows the
        // connecting text instead.
        if (customer != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Waiting info is applied only while still on step 0. Updates that arrive
                    // after the flow has moved on are dropped.
                    if (Activities_VideoLiveStreamActivity_Super.this.currentStep == 0) {
                        if (customer.getRequest() != null) {
                            AppLogger.info("VIDEOSDK_Activities_VideoLiveStreamActivity_Super",
                                    String.format("positionInQueue: %d - waitingTime: %d - isPositionInitializedByResponse: %b",
                                    customer.getRequest().getPositionInQueue(),
                                    customer.getRequest().getEstimatedWaitingTime(),
                                    customer.getRequest().isPositionInitializedByResponse()));
                            AppLogger.debug("VIDEOSDK_Activities_VideoLiveStreamActivity_Super",
                                    "Waitingpos - updateWaitingInformation - update based on resultObject");
                            // Responses whose position was not set by the server are ignored, so
                            // the -1 sentinels stay in place until real values arrive.
                            if (!customer.getRequest().isPositionInitializedByResponse()) {
                                AppLogger.debug("VIDEOSDK_Activities_VideoLiveStreamActivity_Super",
                                        "Waitingpos - updateWaitingInformation - skipping update as the response was not yet having proper value");
                                return;
                            }
                            // -1 means not yet known. The waiting time is taken from the first
                            // usable response only, and later responses do not change it.
                            if (SdkConfig.estimatedWaitingTime == -1) {
                                SdkConfig.estimatedWaitingTime = customer.getRequest().getEstimatedWaitingTime();
                            }
                            // The queue position is only ever lowered once set, so a late or stale
                            // response cannot move the user back in the queue.
                            if (SdkConfig.positionInQueue == -1 || customer.getRequest().getPositionInQueue() < SdkConfig.positionInQueue) {
                                SdkConfig.positionInQueue = customer.getRequest().getPositionInQueue();
                            }
                            // The text is updated only after both values are known. Until then the
                            // previous explanation text stays.
                            if (SdkConfig.estimatedWaitingTime != -1 && SdkConfig.positionInQueue != -1) {
                                Activities_VideoLiveStreamActivity_Super.this.explanationView
                                        .setTextViewExplanationContentText(ActivityNavigator.getWaitingInfoText(Activities_VideoLiveStreamActivity_Super.this,
                                        SdkConfig.positionInQueue, SdkConfig.estimatedWaitingTime));
                                return;
                            }
                        } else {
                            AppLogger.debug("VIDEOSDK_Activities_VideoLiveStreamActivity_Super",
                                    "Waitingpos - updateWaitingInformation - resultObject null");
                            Activities_VideoLiveStreamActivity_Super.this.explanationView
                                    .setTextViewExplanationContentText(SdkStrings.getString(Activities_VideoLiveStreamActivity_Super.this.getApplicationContext(),
                                    "js.mobile.connecting", SdkStrings.CONNECTING));
                        }
                    }
                }
            });
        }
    }

    private void resetSuggestions() {
        suggestionAdapter.clearSelection();
    }

    private void onEmailVerificationClicked(View view) {
        requestEmailVerification(null);
    }

    private void openChat() {
        // Unread messages are cleared before the chat is shown.
        clearUnreadMessages();
        chatContainer.setVisibility(View.VISIBLE);
        // The list scrolls to the newest message each time the chat opens.
        scrollChatToBottom();
        chatOpenButtonContainer.setVisibility(View.GONE);
    }

    private void onRetryClicked(View view) {
        retryIdentification();
    }

    private void onAbortClicked(View view) {
        showAbortDialog();
    }

    private void refreshSignatureOverlay() {
        signatureOverlay.reset();
    }

    private void onCancelCallClicked(View view) {
        // The start-call flag is cleared before listeners are told. Only a context that implements
        // SdkEventListener is notified.
        IDnowSDK.getInstance().setStartCallIssued(false);
        Context context = activityContext;
        if (context instanceof SdkEventListener) {
            ((SdkEventListener) context).onCallCancelled();
        }
    }

    private void onShowCameraClicked(View view) {
        selectionLayout.setVisibility(View.GONE);
        cameraLayout.setVisibility(View.VISIBLE);
        setSelectionVisible(false);
    }

    // Hides the keyboard on IME action "done" (6) or the enter key (66)
    private boolean onCodeEditorAction(TextView view, int actionId, KeyEvent event) {
        Context context = activityContext;
        if (context != null && (actionId == 6 || actionId == 66)) {
            ActivityNavigator.hideKeyboard(context, view);
            return true;
        }
        return false;
    }

    private void onBackSideCaptureClicked(View view) {
        // The bottom sheet is dismissed before the back-side capture step is shown.
        bottomSheet.dismiss();
        showCaptureStep(CaptureTypes.CaptureStep.idbackside, false);
    }

    private void removeViewById(int id) {
        View view = findViewById(id);
        ((FrameLayout) view.getParent()).removeView(view);
    }

    private void sendChatMessage() {
        Date time = Calendar.getInstance().getTime();
        // The message is stored with the current time and the "USER" sender tag.
        chatMessages.add(new Models_ChatMessage(chatInput.getText().toString(), time, "USER",
                SdkStrings.getString(getApplicationContext(), "js.mobile.chat.text.user", SdkStrings.CHAT_TEXT_USER)));
        chatAdapter.notifyDataSetChanged();
        // The input is cleared and the send icon set to inactive, matching an empty field.
        chatInput.setText("");
        chatSendIcon.setImageDrawable(getResources().getDrawable(DrawableResources.ic_send_inactive));
        scrollChatToBottom();
    }

    private void onBackSideCaptureConfirmed(View view) {
        bottomSheet.dismiss();
        showCaptureStep(CaptureTypes.CaptureStep.idbackside, false);
    }

    // Uploads only when front, back and selfie images are all present
    private void onUploadDocumentsClicked(View view) {
        if (frontImageFile != null && backImageFile != null && selfieImageFile != null) {
            uploadDocuments();
            return;
        }
        ViewUtils.showMissingDocumentsAlert(activityContext);
    }

    private void onRestartCaptureClicked(View view) {
        // Both overlay flags are reset together, so the overlay can be requested and shown again
        // for the new capture.
        SdkConfig.overlayShown = SdkConfig.overlayRequested = Boolean.FALSE;
        ActivityNavigator.restartCapture(activityContext);
        captureLayout.setVisibility(View.VISIBLE);
        captureHintLayout.setVisibility(View.GONE);
    }

    // Lifts the view above the keyboard while it is shown
    private WindowInsetsCompat onApplyKeyboardInsets(View view, WindowInsetsCompat insets) {
        int imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        int navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        // The keyboard counts as shown only when its inset reaches above the navigation bar. This
        // keeps the view from shifting on insets that only cover the bar itself.
        boolean keyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime()) && imeBottom > navigationBottom;
        // The lift is the part of the keyboard above the navigation bar. For example, an IME
        // bottom of 900 px and a bar of 120 px give -780 px. A hidden keyboard resets the lift to
        // 0 so the view returns to place.
        this.keyboardAwareView.setTranslationY(keyboardVisible ? -(imeBottom - navigationBottom) : 0.0F);
        return insets;
    }

    // Scales the bitmap to fit a 250dp box and shows it in the view at the view's previous size
    private void scaleImage(Bitmap bitmap, ImageView view) {
        // The view size is read before the new drawable is set so it can be restored below. This
        // keeps the view from resizing to the scaled bitmap.
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int width;
        try {
            width = bitmap.getWidth();
        } catch (NullPointerException e) {
            // A null bitmap surfaces as NoSuchElementException, not as a NullPointerException.
            throw new NoSuchElementException("Can't find bitmap on given view/drawable");
        }
        int height = bitmap.getHeight();
        int bounding = dpToPx(250);
        AppLogger.info("Test", "original width = " + width);
        AppLogger.info("Test", "original height = " + height);
        AppLogger.info("Test", "bounding = " + bounding);
        float boundingSize = bounding;
        float xScale = boundingSize / width;
        float yScale = boundingSize / height;
        float scale;
        // The smaller of the two ratios is used, so the bitmap keeps its aspect ratio and fits
        // inside the square box. For example, 1000x500 px into 500 px gives 0.5 and 1.0, so the
        // scale is 0.5 and the result is 500x250. Bitmaps smaller than the box get a ratio above 1
        // and are enlarged.
        if (xScale <= yScale) {
            scale = xScale;
        } else {
            scale = yScale;
        }
        AppLogger.info("Test", "xScale = " + xScale);
        AppLogger.info("Test", "yScale = " + yScale);
        AppLogger.info("Test", "scale = " + scale);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        int scaledWidth = scaledBitmap.getWidth();
        int scaledHeight = scaledBitmap.getHeight();
        BitmapDrawable drawable = new BitmapDrawable(scaledBitmap);
        AppLogger.info("Test", "scaled width = " + scaledWidth);
        AppLogger.info("Test", "scaled height = " + scaledHeight);
        view.setImageDrawable(drawable);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setAdjustViewBounds(true);
        // The cast requires the view's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        view.setLayoutParams(layoutParams);
        AppLogger.info("Test", "done");
    }

    private void onSigningLoginResult(Context context, Dialog dialog, Integer result) {
        new SigningStatusThread(result, context, dialog).start();
    }

    private void onSigningLoginClicked(Context context, Dialog dialog, View view) {
        // A field still showing the masked "***" value keeps the stored email unchanged.
        if (!signingEmailInput.getText().toString().contains("***")) {
            SdkConfig.email = signingEmailInput.getText().toString();
        }
        // An empty password stops here, before any progress view is shown or the login call is
        // made.
        if (signingPasswordInput.getText().toString().equals("")) {
            ViewUtils.showErrorAlert(context, "js.signing.accountLogin.failed");
            return;
        }
        SdkConfig.signingInProgress = true;
        // The cast requires the given context to be an instance of this activity.
        Activities_VideoLiveStreamActivity_Super activity = (Activities_VideoLiveStreamActivity_Super) context;
        activity.signatureOverlay.setBackgroundViewVisibility(true);
        activity.signatureOverlay.setProgressBarLoadingContractVisible(true);
        activity.signatureOverlay.setProgressBarHeadlineVisible(true);
        activity.signatureOverlay.setProgressBarDescriptionVisible(true);
        identService.loginSigningAccount(context, signingPasswordInput.getText().toString(), dialog,
                result -> onSigningLoginResult(context, dialog, result));
        // These flags are read right after the login call returns. When a finished login has
        // failed, all three flags are reset and every progress view is hidden, so the next attempt
        // starts from a clean state.
        if (SdkConfig.signingLoginFinished && !SdkConfig.signingLoginSucceeded) {
            signingPasswordInput.setEnabled(true);
            SdkConfig.signingLoginFinished = false;
            SdkConfig.signingLoginSucceeded = false;
            SdkConfig.signingInProgress = false;
            activity.signatureOverlay.setBackgroundViewVisibility(false);
            activity.signatureOverlay.setShowContractTextViewVisible(false);
            activity.signatureOverlay.setBufferViewVisible(false);
            activity.signatureOverlay.setProgressBarLoadingContractVisible(false);
            activity.signatureOverlay.setProgressBarHeadlineVisible(false);
            activity.signatureOverlay.setProgressBarDescriptionVisible(false);
            ViewUtils.showErrorAlert(context, "js.signing.accountLogin.failed");
        }
    }

    private int dpToPx(int dp) {
        // The result is rounded to whole pixels. For example, 250 dp at density 2.625 gives
        // 656.25, which becomes 656 px.
        return Math.round(dp * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    private void onExpandInfoClicked(View view) {
        infoContainer.setBackgroundResource(ColorRes.info_background_expanded);
        // The flag decides which of the two info texts appears once the panel is expanded. The
        // expand controls are then hidden.
        if (showAlternateInfo) {
            infoText.setVisibility(View.GONE);
            alternateInfoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            alternateInfoText.setVisibility(View.GONE);
        }
        showMoreButton.setVisibility(View.GONE);
        expandHintText.setVisibility(View.GONE);
    }

    private void uploadSignature() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The signature is taken from the view's drawing cache and encoded as JPEG at full
        // quality.
        signatureView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // This cast requires the concrete activity to implement SdkEventListener.
        ScreenRouter.uploadImage("signature", stream.toByteArray(), (SdkEventListener) this);
    }

    private void onCloseClicked(View view) {
        ViewUtils.dismissAlert(context);
    }

    // Back key released (keyCode 4, action 1) closes the dialog
    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == 4 && event.getAction() == 1) {
            ViewUtils.dismissAlert(context);
            return true;
        }
        return false;
    }

    private void onReceiveWaitingClicked(View view) {
        // Mode 0 is the private mode of the "waiting" preferences file. The flag and token are
        // stored there so they survive a restart of the activity.
        prefsEditor = (preferences = getApplicationContext().getSharedPreferences("waiting", 0)).edit();
        SdkConfig.receiveWaiting = true;
        SdkConfig.receiveToken = IDnowSDK.getTransactionToken();
        prefsEditor.putBoolean("receiveWaiting", SdkConfig.receiveWaiting).apply();
        prefsEditor.putString("receiveToken", SdkConfig.receiveToken).apply();
        // Registration uses the transaction token read at the same moment as the stored one.
        identService.registerWaiting(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), null, iceClient);
    }

    private void setOverlayType(CaptureKind kind) {
        cutoutOverlay.setType(kind);
        // Documents get a narrower top and side cutout than other capture kinds, which use larger
        // margins all round.
        if (kind == CaptureKind.Document) {
            cutoutOverlay.setCutoutMargins(0.1F, 0.3F, 0.04F, 0.04F);
        } else {
            cutoutOverlay.setCutoutMargins(0.115F, 0.45F, 0.1F, 0.1F);
        }
        cutoutOverlay.setVisibility(View.VISIBLE);
    }

    public Boolean hasStoredDocuments() {
        // listFiles returns null when the folder is missing or is not a directory. An existing but
        // empty folder still counts as true.
        return new File(getFilesDir() + "/IDnow").listFiles() != null;
    }

    public void showCodeEntry() {
        introView.setVisibility(View.GONE);
        contactFormView.setVisibility(View.GONE);
        // The cancel button may not be bound in every layout, hence the null check.
        if (cancelCodeButton != null) {
            cancelCodeButton.setVisibility(View.GONE);
        }
        codeEntryLayout.setVisibility(View.VISIBLE);
        // The email-specific description is used only when email codes are on and phone codes are
        // off. All other combinations use the generic text.
        if (SdkConfig.emailTanEnabled && !SdkConfig.phoneTanEnabled) {
            codeDescriptionText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.5.email",
                    SdkStrings.TAKE_AGENT_DESC_5_EMAIL));
        } else {
            codeDescriptionText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.5",
                    SdkStrings.TAKE_AGENT_DESC_5));
        }
        // Input type 3 is the phone class, which brings up a numeric keypad for the code.
        verificationCodeInput.setInputType(3);
        verificationCodeInput.setText("");
        verificationCodeInput.setHint(ResourceIdsPrimary.verification_code_hint);
        verificationCodeInput.setOnEditorActionListener((view, actionId, event) -> onVerificationCodeEditorAction(view, actionId, event));
        setConfirmCodeEnabled(true);
        resendCodeText.setMaxLines(1);
        resendCodeText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.take.agent.button.resend",
                SdkStrings.TAKE_AGENT_BUTTON_RESEND));
        confirmCodeButton.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.take.agent.button.confirm",
                SdkStrings.TAKE_AGENT_BUTTON_CONFIRM));
        resendCodeLayout.setOnClickListener(view -> onResendCodeClicked(view));
        confirmCodeButton.setOnClickListener(view -> onConfirmCodeClicked(view));
    }
}
