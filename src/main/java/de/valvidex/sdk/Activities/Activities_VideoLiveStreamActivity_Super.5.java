package de.valvidex.sdk.Activities;

import base.BaseActivity;

import app.ui.SuggestionAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import camera.CameraManager;
import com.airbnb.lottie.LottieAnimationView;
import cutout.CutoutType;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.ResourceIdsSecondary;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.ErrorCodes;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.Analytics;
import de.valvidex.sdk.views.ESignatureOverlayView;
import de.valvidex.sdk.views.ExplanationView;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;
import java.util.ArrayList;

/**
 * Abstract base for the live video stream screen; subclasses supply the layout through
 * getLayoutResource.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

    private boolean isStreamingActive;

    public LinearLayout agentLayout2;
    public LinearLayout agentLayout3;
    LinearLayout agentLayout4;
    public LinearLayout agentLayout5;

    EditText codeInput;
    public TextView agentDesc4Text;
    ImageView closeImage;
    LinearLayout contentLayout;
    LinearLayout backIdContainer;
    LinearLayout buttonLayout2;
    LinearLayout nfcLayout;
    public LinearLayout bottomContainer;
    LinearLayout buttonLayout;
    LinearLayout checkBackContainer;
    public TextView minutesText;
    public boolean explanationEnabled = true;
    public boolean isDestroyed = false;
    private Boolean emailFlag;

    public LottieAnimationView documentAnimation;
    public LottieAnimationView successAnimation;
    public LottieAnimationView errorAnimation;
    public LottieAnimationView agentIdleAnimation;
    public LottieAnimationView loadingAnimation;

    private ESignatureOverlayView signatureOverlay;
    private View bottomDivider;
    private Button cancelButton;
    private Button actionButton;

    private EditText emailField2;
    private EditText emailInput;
    private EditText phoneInputField;

    private CameraCutoutOverlayView cutoutOverlay;

    private RelativeLayout chatLayout;
    public RelativeLayout rootLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout documentLayout;
    public TextView agentNameText2;
    public TextView countdownText;
    public LinearLayout agentLayout;

    public CameraManager cameraController;

    public TextView agentNameText;
    public TextView agentInfoText;
    public PreviewView cameraPreview;
    public View cameraPreviewContainer;

    private int currentStep;

    protected abstract int getLayoutResource();
    private final ArrayList pendingItems2;

    private ArrayList allSignatureViews;
    private ArrayList pendingItems;
    private ExplanationView explanationView;
    String deviceManufacturer;

    public void showStepScreen(String step) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activities_VideoLiveStreamActivity_Super activity = Activities_VideoLiveStreamActivity_Super.this;
                // A step name missing from stepIndexes makes get return null, and unboxing it
                // throws NullPointerException on the UI thread.
                int stepIndex = (Integer) de.valvidex.sdk.SdkConfig.stepIndexes.get(step);
                // In mirrored mode the step title and description also go to the agent texts, not
                // only to the explanation view.
                if (de.valvidex.sdk.SdkConfig.isMirrored) {
                    agentDesc4Text.setText(SdkStrings.getStepTitle(activityContext, stepIndex));
                    agentInfoText.setText(SdkStrings.getStepDescription(activityContext, stepIndex));
                    if (stepIndex == 2) {
                        AppLogger.logEvent("COUNTLY LOG", "EVENT_CQC_SCREEN_SHOWN");
                    }
                }
                closeImage.setVisibility(View.GONE);
                // Face done and wiggle done show the document frame for the front and back side.
                // The front-side-done and back-side-done steps hide it again. useCutoutOverlay
                // picks between the cutout overlay and the ID frame layout.
                if (step.equals("finishedFace")) {
                    if (de.valvidex.sdk.SdkConfig.useCutoutOverlay) {
                        showCutoutOverlay(activity, CutoutType.Document);
                    } else {
                        getIdFrameLayout(activity).setVisibility(View.VISIBLE);
                    }
                    Analytics.trackEvent("Security steps front of ID screen shown", "EVENT_SECURITY_STEPS_FRONT_OF_ID_SCREEN_SHOWN",
                            "FRONT SIDE ID", "Screen", null);
                } else if (step.equals("finishedIdFrontside")) {
                    if (de.valvidex.sdk.SdkConfig.useCutoutOverlay) {
                        getCutoutOverlay(activity).setVisibility(View.GONE);
                    } else {
                        getIdFrameLayout(activity).setVisibility(View.GONE);
                    }
                } else if (step.equals("wiggleDone")) {
                    if (de.valvidex.sdk.SdkConfig.useCutoutOverlay) {
                        showCutoutOverlay(activity, CutoutType.Document);
                    } else {
                        getIdFrameLayout(activity).setVisibility(View.VISIBLE);
                    }
                } else if (step.equals("finishedIdBackside")) {
                    if (de.valvidex.sdk.SdkConfig.useCutoutOverlay) {
                        getCutoutOverlay(activity).setVisibility(View.GONE);
                    } else {
                        getIdFrameLayout(activity).setVisibility(View.GONE);
                    }
                } else {
                    step.equals("finished");
                }
                // The eSign steps 7 and 8 and the custom step 25 return early, so
                // explanationEnabled stays true for them and the generic texts at the bottom are
                // not applied. Step 7 without eSign falls through to the generic path.
                if (stepIndex == 7 && de.valvidex.sdk.SdkConfig.eSignEnabled) {
                    getExplanationView(activity).setTextViewExplanationContentText(SdkStrings.getStepDescription(getApplicationContext(), 99));
                    getExplanationView(activity).setTextViewExplanationTitleText(SdkStrings.getStepTitle(getApplicationContext(), 99));
                    AppLogger.log("IDNOW_Activities_VideoLiveStreamActivity_Super", "step: " + stepIndex);
                    setExplanationVisible(true);
                    return;
                }
                if (stepIndex == 8 && de.valvidex.sdk.SdkConfig.eSignEnabled) {
                    getSignatureOverlay(activity).setVisibility(View.GONE);
                    documentLayout.setVisibility(View.VISIBLE);
                    getExplanationView(activity).setTextViewExplanationTitleText(SdkStrings.getMessageOrDefault(context,
                            "js.mobile.videoident.esign.progress.title", SdkStrings.esignProgressTitleDefault));
                    getExplanationView(activity).setTextViewExplanationTitleText(SdkStrings.getMessageOrDefault(context,
                            SdkStrings.esignStatusKey, SdkStrings.esignStatusDefault));
                    getExplanationView(activity).setTextViewExplanationContentText("");
                    setExplanationVisible(true);
                    if (de.valvidex.sdk.SdkConfig.useCutoutOverlay && de.valvidex.sdk.SdkConfig.isMirrored) {
                        // The preview container is not made visible in picture-in-picture mode.
                        if (!isInPictureInPictureMode()) {
                            cameraPreviewContainer.setVisibility(View.VISIBLE);
                        }
                        agentLayout5.setVisibility(View.VISIBLE);
                        agentContainer.setVisibility(View.GONE);
                        agentDesc4Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),
                                "js.mobile.videoidentplus.take.agent.desc.6", Integer.valueOf(SdkStrings.esignAgentDescDefault)));
                        agentInfoText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),
                                "js.mobile.videoidentplus.message.success", Integer.valueOf(SdkStrings.successMessageDefault)));
                        contentLayout.setVisibility(View.GONE);
                        backIdContainer.setVisibility(View.GONE);
                        buttonLayout2.setVisibility(View.GONE);
                        nfcLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                // Step 25 takes its texts from the configured custom title and content and hides
                // the explanation instead of showing it.
                if (stepIndex == 25) {
                    getExplanationView(activity).setTextViewExplanationContentText(de.valvidex.sdk.SdkConfig.customStepContent);
                    getExplanationView(activity).setTextViewExplanationTitleText(de.valvidex.sdk.SdkConfig.customStepTitle);
                    closeImage.setVisibility(View.GONE);
                    getCutoutOverlay(activity).setVisibility(View.GONE);
                    setExplanationVisible(false);
                    return;
                }
                // For step 7 the title is hidden only when customStepTitle is empty.
                // customStepTitle must not be null here.
                if (stepIndex == 7 && de.valvidex.sdk.SdkConfig.customStepTitle.isEmpty()) {
                    getExplanationView(activity).setExplanationTitleVisibility(View.INVISIBLE);
                } else {
                    getExplanationView(activity).setExplanationTitleVisibility(View.VISIBLE);
                }
                getExplanationView(activity).setTextViewExplanationContentText(SdkStrings.getStepDescription(getApplicationContext(), stepIndex));
                getExplanationView(activity).setTextViewExplanationTitleText(SdkStrings.getStepTitle(getApplicationContext(), stepIndex));
                AppLogger.log("IDNOW_Activities_VideoLiveStreamActivity_Super", "step: " + stepIndex);
                setExplanationVisible(true);
                // explanationEnabled is cleared only on the generic path.
                explanationEnabled = false;
            }
        });
    }

    /**
     * explanationView must be assigned before this setter or setExplanationTitle is called.
     */
    public void setExplanationContent(String content) {
        explanationView.setTextViewExplanationContentText(content);
    }

    /**
     * Returns an empty string instead of null, so the result can be put straight into a text
     * field.
     */
    public String getSavedEmail() {
        String email = ActivityNavigator.formatEmail(de.valvidex.sdk.SdkConfig.uploadToken);
        return email != null ? email : "";
    }

    public void setExplanationTitle(String title) {
        explanationView.setTextViewExplanationTitleText(title);
    }

    Button cancelButton2;
    public LinearLayout agentContainer;

    public String callbackUrl;
    public Runnable connectionTimeoutTask;
    public Boolean connectionAllowed;
    public boolean consentRequired;
    public TextView agentInfoText2;

    public ProgressBar loadingBar;

    public TextView contractTextView;

    public LottieAnimationView backHandAnimation;
    public LottieAnimationView frontStatusAnimation;

    public Runnable pendingAction;
    public String backFileName;
    Context activityContext;
    private boolean eSignInitialized;
    private boolean cameraActive;
    public Context context;


    /**
     * isDestroyed is set first on every path. While cameraActive is true, neither branch finishes
     * the activity; only isDestroyed changes.
     */
    public void finishWithResult(int resultCode) {
        isDestroyed = true;
        // When the SDK shows its own error or success screen, finishing is handed to
        // finishIdentification. The pending-poll indicator is hidden on the UI thread first.
        if (IDnowSDK.getShowErrorSuccessScreen(context)) {
            if (!cameraActive) {
                if (de.valvidex.sdk.SdkConfig.hasPendingPoll) {
                    runOnUiThread(() -> hideIndicatorView());
                }
                finishIdentification(resultCode);
            }
        }
        else {
            // Puts the audio mode back to normal before leaving the stream screen.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);

            Intent resultIntent = new Intent();
            // Result code 2 carries the transaction token, and result code 1 carries the WebRTC
            // error code and the failure message.
            if (resultCode == 2) {
                resultIntent.putExtra("resultDataTransactionToken", IDnowSDK.getTransactionToken());
            }
            else if (resultCode == 1) {
                resultIntent.putExtra("resultErrorCode", ErrorCodes.IDnowErrorWebRTC);
                resultIntent.putExtra("resultDataError", getString(IDnowSDK.MESSAGE_ID_FAILED));
            }
            if (!cameraActive) {
                // Unless the host app overrides the entry activity, control always returns to the
                // SDK entry activity.
                if(!IDnowSDK.getOverrideEntryActivity()){
                    de.valvidex.sdk.SdkConfig.callbackClass = Activities_EntryActivity.class;
                }

                Intent intent = new Intent(this, de.valvidex.sdk.SdkConfig.callbackClass);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and removes
                // the activities above it instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


                // The result is stored and delivered, then setResult runs before finish(), because
                // a result set after finish() does not reach the caller.
                IDnowSDK.updateResultCode(resultCode);

                IDnowSDK.getInstance().deliverResult(resultCode, this.getIntent());
                setResult(resultCode, this.getIntent());
                this.finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Returns an empty string instead of null, so the result can be put straight into a text
     * field.
     */
    public String getSavedPhoneNumber() {
        String phone = ActivityNavigator.formatPhoneNumber(de.valvidex.sdk.SdkConfig.stepTag);
        return phone != null ? phone : "";
    }

    /**
     * The dialog passed in is replaced by a new one, so callers must keep the returned dialog. It
     * can be cancelled by the user.
     */
    public AlertDialog showProcessingDialog(AlertDialog mAlertDialog) {

        // Main Layout
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setFitsSystemWindows(true);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // setPadding takes pixels, so the 30 px margin looks different across screen densities.
        mainLayout.setPadding(30, 30, 30, 30);
        mainLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mainLayoutParams.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(mainLayoutParams);

        // progress Bar
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        // The right padding spaces the spinner away from the text beside it.
        progressBar.setPadding(0, 0, 30, 0);
        progressBar.setLayoutParams(mainLayoutParams);
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(ColorRes.progressTint),
                PorterDuff.Mode.MULTIPLY
        );

        //  TextView
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.gravity = Gravity.CENTER;
        TextView textView = new TextView(this);
        textView.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.iamge.processing", Integer.valueOf(SdkStrings.imageProcessingDefault)));
        textView.setTextColor(getResources().getColor(ColorRes.dialogText));
        // setTextSize with a single argument uses sp units.
        textView.setTextSize(14);
        textView.setLayoutParams(textLayoutParams);

        mainLayout.addView(progressBar);
        mainLayout.addView(textView);


        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, ResourceIdsSecondary.dialogTheme));
        builder.setCancelable(true);
        builder.setView(mainLayout);
        mAlertDialog = builder.create();
        mAlertDialog.show();
        // The window is resized after show(), so the wrap-content size replaces the size the
        // dialog window had when shown.
        if (mAlertDialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(mAlertDialog.getWindow().getAttributes());
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            mAlertDialog.getWindow().setAttributes(layoutParams);

        }
        return mAlertDialog;
    }

    /**
     * Always returns null in this class.
     */
    public Object createResultExtra() {
        return null;
    }

    // Fill the contact view with suitable content based on our most recent needs.
    // Can for example be an email or a phone number.
    public void showContactInput(Boolean isFocused) {
        if(isFocused){
            setAgentViewVisibility(View.GONE, false);
            // In picture-in-picture mode the preview is hidden rather than shown.
            if (isInPictureInPictureMode()) {
                setPreviewVisibility(View.GONE, true);
            } else {
                setPreviewVisibility(View.VISIBLE, false);
            }
            agentInfoText.setVisibility(View.GONE);
            codeInput.setVisibility(View.VISIBLE);
            agentLayout4.setVisibility(View.GONE);
            checkBackContainer.setVisibility(View.GONE);
            cancelButton2.setVisibility(View.VISIBLE);
            agentIdleAnimation.setVisibility(View.GONE);
            // The email prompt is used only when emailFlag is false and isLocked is true. Every
            // other combination gets the phone prompt.
            if (!de.valvidex.sdk.SdkConfig.emailFlag && de.valvidex.sdk.SdkConfig.isLocked) {
                codeInput.setHint(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.consent.check.email.title", Integer.valueOf(SdkStrings.emailTitleDefault)));
                codeInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                agentDesc4Text.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.4.email", Integer.valueOf(SdkStrings.agentDescEmailDefault)));
                // While audio is recording with a channel, the field is prefilled via
                // prefillEditText; otherwise the stored uploadToken is shown.
                if(de.valvidex.sdk.SdkConfig.isRecordingAudio && de.valvidex.sdk.SdkConfig.channel != null) {
                    prefillEditText(codeInput, "EMAIL");
                } else {
                    codeInput.setText(de.valvidex.sdk.SdkConfig.uploadToken);
                }
                codeInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else {
                codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
                codeInput.setHint(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.consent.check.phone.number.title", Integer.valueOf(SdkStrings.phoneNumberTitleDefault)));
                agentDesc4Text.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.4", Integer.valueOf(SdkStrings.phoneNumberTitleDefault)));
                // lastUrl must not be null here.
                if(de.valvidex.sdk.SdkConfig.isRecordingAudio && !de.valvidex.sdk.SdkConfig.lastUrl.equals("")) {
                    codeInput.clearFocus();
                    prefillEditText(codeInput, "PHONE");
                } else {
                    codeInput.setText(de.valvidex.sdk.SdkConfig.stepTag);
                }
                // The phone field stays editable, and the done action stays attached, only while
                // nothing has been captured.
                setPhoneInputEnabled(!de.valvidex.sdk.SdkConfig.isCaptured);
                if (!de.valvidex.sdk.SdkConfig.isCaptured) {
                    codeInput.setOnEditorActionListener((v, actionId, event) -> onDoneEditorAction(v, actionId, event));
                }
            }
            codeInput.setBackgroundResource(DrawableResources.inputBackground);

            cancelButton2.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoidentplus.take.agent.button.request", Integer.valueOf(SdkStrings.requestButtonDefault)));
            cancelButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Text containing "***" is never written back to stepTag or uploadToken.
                    // stepTag takes any other text, but uploadToken only takes text that contains
                    // "@".
                    if (codeInput != null && !codeInput.getText().toString().contains("***")) {
                        de.valvidex.sdk.SdkConfig.stepTag = codeInput.getText().toString();
                    }
                    if (codeInput != null && !codeInput.getText().toString().contains("***") && codeInput.getText().toString().contains("@")) {
                        de.valvidex.sdk.SdkConfig.uploadToken = codeInput.getText().toString();
                    }
                    // The field is overwritten with uploadToken right away, so the value checked
                    // below is uploadToken, not what was typed.
                    getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).setText(de.valvidex.sdk.SdkConfig.uploadToken);
                    if (de.valvidex.sdk.SdkConfig.isLocked) {
                        setCaptureActive(Activities_VideoLiveStreamActivity_Super.this, true);
                    }
                    // Both validation checks return before the double-click check, so an invalid
                    // entry shows its error without updating the start time used by that check.
                    if(!isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this) && de.valvidex.sdk.SdkConfig.emailFlag) {
                        if(ViewUtils.showErrorIfInvalid(codeInput, true, SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.ident.invalid.phone.number", SdkStrings.validationErrorDefault))) {
                            return;
                        }
                    }
                    if(isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this) && de.valvidex.sdk.SdkConfig.isLocked) {
                        if(ViewUtils.showErrorIfInvalid(codeInput, true, SdkStrings.getMessageOrDefault(getApplicationContext(),"js.errors.email.format", SdkStrings.validationErrorDefault))) {
                            return;
                        }
                    }

                    // Prevent double click.
                    if (SystemClock.elapsedRealtime() - getStartTimeMillis(Activities_VideoLiveStreamActivity_Super.this) < 2000) {
                        AppLogger.log("IDNOW_Activities_VideoLiveStreamActivity_Super", "clicked too fast");
                    } else {
                        // Hide keyboard.
                        ActivityNavigator.hideKeyboard(Activities_VideoLiveStreamActivity_Super.this);
                        sendIdentCode();

                    }
                    setStartTime(Activities_VideoLiveStreamActivity_Super.this, SystemClock.elapsedRealtime());
                }
            });
        } else {
            if (!de.valvidex.sdk.SdkConfig.isMirrored) {
                // Show normal content
                agentLayout2.setVisibility(LinearLayout.VISIBLE);
                contentLayout.setVisibility(LinearLayout.VISIBLE);
                backIdContainer.setVisibility(LinearLayout.VISIBLE);
                if (!de.valvidex.sdk.SdkConfig.isRecordingStopped) {
                    errorAnimation.setVisibility(View.GONE);
                    if(de.valvidex.sdk.SdkConfig.pendingOverlay == CaptureTypes.DocumentType.passport){
                        // The minutes text is 2 for a passport and 3 for any other document type,
                        // and it is set only while recording has not stopped.
                        this.minutesText.setText("2");
                     } else {
                        this.minutesText.setText("3");
                    }
                }
                // Hide preview
                cameraPreviewContainer.setVisibility(View.GONE);
            } else {
                agentLayout2.setVisibility(LinearLayout.GONE);
                cameraPreviewContainer.setVisibility(View.VISIBLE);
                agentInfoText.setVisibility(View.VISIBLE);
                agentDesc4Text.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.6", Integer.valueOf(SdkStrings.agentDescDefault)));
                agentDesc4Text.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.progress.description", Integer.valueOf(SdkStrings.progressDescriptionDefault)));
            }
        }
    }

    /**
     * Toggles one signature view in or out of pendingItems. The next button is enabled only when
     * every signature view is selected. For example, with 3 views and 2 selected it stays
     * disabled.
     */
    public void toggleSignatureSelection(ImageView signatureView) {
        if(allSignatureViews != null && pendingItems != null) {
            if (pendingItems.contains(signatureView)) {
                pendingItems.remove(signatureView);
            } else {
                pendingItems.add(signatureView);
            }
        }
        // Enable or disable the "Next" button based on the user's selection
        signatureOverlay.setESignatureNextButtonEnabled(pendingItems.size() == allSignatureViews.size());
    }
}
