package de.valvidex.sdk.Activities;

import showCaptureStep.BaseActivity;
import showCaptureStep.CameraPreviewController;
import videocall.AgentCallback;
import videocall.IceClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.insets.InsetsHelper;
import app.ui.SuggestionAdapter;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.views.CompleteIdentificationView;
import de.valvidex.sdk.views.ESignatureOverlayView;
import de.valvidex.sdk.views.ExplanationView;
import java.io.File;
import java.util.ArrayList;

import camera.CameraSession;

/**
 * Base for the live video identification screen. It holds the view references and call state, and
 * handles clicks and suggestion selection for its subclasses.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

  public TextView requestTitleText;
  public LottieAnimationView successAnimation;
  public LottieAnimationView failureAnimation;
  public Context context;
  public TextView requestCodeTitleText;
  public TextView phoneNumberTitleText;
  public LottieAnimationView waitingAnimation;
  public byte[] imageBytes;
  public TextView waitingInstructionText;
  public String lastMessage;
  private TextView statusLabel;
  Button retryButton;
  private CameraSession.CameraCallback cameraCallback;
  public RelativeLayout mainLayout;
  public TextView agentNameText;
  public RelativeLayout overlayLayout;
  private EditText extraInput;
  public RelativeLayout bottomLayout;
  public RelativeLayout previewLayout;
  public TextView messageText;
  CameraPreviewController identService;
  public ProgressBar progressBar;
  public FrameLayout previewFrame;
  public TextView infoText;
  public ProgressBar secondaryProgressBar;
  private RelativeLayout headerLayout;
  AgentCallback agentCallback;
  SharedPreferences preferences;
  private View notifyPanel;
  SharedPreferences.Editor prefsEditor;
  private View upperPanel;
  private View notifyButton;
  public LottieAnimationView checkAnimation;
  private View lowerPanel;
  private CompleteIdentificationView completeIdentificationView;
  public LottieAnimationView logoAnimation;
  private ExplanationView explanationView;
  ImageView brandImage;
  private CompletionHelper completionHelper;
  IceClient iceClient;
  private ESignatureOverlayView signatureOverlay;
  public boolean overlayVisible;
  private LinearLayout explanationContainer;
  public TextView requestAgainText;
  public TextView codeInfoText;
  private RelativeLayout agentLayout;
  public ConstraintLayout constraintContainer;
  public TextView codeSubInfoText;
  LottieAnimationView pulseAnimation;
  public TextView tanHintText;
  TextView callStatusText;
  public TextView tanHintTextSecondary;
  TextView callSubStatusText;
  Button actionButton;
  public LottieAnimationView loadingAnimation;
  public TextView requestAgainMessageText;
  public TextView codeTitleText;
  LinearLayout toggleLayout;
  public LinearLayout optionsLayout;
  public LinearLayout choiceLayout;
  public TextView enterCodeText;
  public LinearLayout detailsLayout;
  public LinearLayout choiceResultLayout;
  public Button requestAgainButton;
  LinearLayout infoLayout;
  public LinearLayout summaryLayout;
  public View choiceContainer;
  private EditText codeInput;
  public TextView choiceTitleText;
  private EditText phoneInput;
  public TextView choiceMessageText;
  private EditText emailInput;
  private RelativeLayout topBarLayout;
  public TextView choiceHintText;
  private Button confirmCodeButton;
  private RelativeLayout topLayout;
  LinearLayout tanLayout;
  public Button choiceConfirmButton;
  private Button requestCodeButton;
  ConstraintLayout rootConstraintLayout;
  public RadioGroup choiceGroup;
  private LinearLayout watermarkLayout;
  public LottieAnimationView arrowAnimation;
  public LottieAnimationView frontCheckAnimation;
  private ImageView closeImage;
  public LottieAnimationView backCheckAnimation;
  public LottieAnimationView documentCheckAnimation;
  public BottomSheetDialog waitingListDialog;
  private long startTime;
  public TextView stepTitleText;
  private TextView timerText;
  public TextView stepMessageText;
  public TextView stepHintText;
  public TextView stepCounterText;
  private EditText verificationInput;
  public TextView countdownText;
  public TextView stepTimerText;
  public TextView statusText;
  public boolean callStarted = false;
  public boolean callEnded = false;
  private long pauseTime = 0L;
  public boolean codeRequested = false;
  int retryCount = 0;
  public long callStartTime = 0L;
  private int currentStep;
  private Boolean permissionGranted;
  private final ArrayList pendingItems;
  private boolean resumed;
  public String recordingPath;
  File recordingFile;
  public String documentType;
  public boolean reconnecting;
  public long lastFrameTime;
  protected boolean closing;
  public Runnable timeoutRunnable;
  public Runnable hideRunnable;

  /**
   * Inflates the live stream layout and wires all views, texts and listeners. It must run on the
   * UI thread after context is set. Each call inflates the layout again and replaces the views
   * found before.
   */
  public void initViews() {
    setContentView(LayoutIds.videoLiveStream);

    completeIdentificationView = findViewById(ViewIds.completeIdentificationView);
    signatureOverlay = findViewById(ViewIds.eSignatureOverlay);


    choiceTitleText = findViewById((ViewIds.choiceTitle));
    choiceMessageText = findViewById((ViewIds.choiceMessage));
    choiceGroup = findViewById((ViewIds.choiceGroup));
    choiceHintText = findViewById((ViewIds.choiceHint));
    choiceConfirmButton = findViewById((ViewIds.choiceConfirm));
    choiceLayout = findViewById((ViewIds.choiceLayout));
    choiceResultLayout = findViewById((ViewIds.choiceResultLayout));

    // The choice form starts visible and its result view starts hidden.
    choiceLayout.setVisibility(View.VISIBLE);
    choiceResultLayout.setVisibility(View.GONE);

    choiceContainer = findViewById(ViewIds.choiceContainer);

    InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(choiceContainer);

    loadingAnimation = findViewById(ViewIds.loadingAnimation);

    codeInfoText = findViewById(ViewIds.codeInfo);
    codeSubInfoText = findViewById(ViewIds.codeSubInfo);
    tanHintText = findViewById(ViewIds.tanHint);
    tanHintTextSecondary = findViewById(ViewIds.tanHintSecondary);
    progressBar = findViewById(ViewIds.progressBar);
    // MULTIPLY tints the spinner's indeterminate drawable with the progress color.
    progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorRes.progressTint), PorterDuff.Mode.MULTIPLY);
    progressBar.setVisibility(View.VISIBLE);

    secondaryProgressBar = findViewById(ViewIds.secondaryProgressBar);

    headerLayout = findViewById(ViewIds.headerLayout);
    brandImage = findViewById(ViewIds.brandImage);
    topLayout = findViewById(ViewIds.topLayout);
    // topBarLayout is null only on the first call, so the inset margin is applied once. Later
    // calls reuse the view found then.
    if (topBarLayout == null) {
      topBarLayout = (RelativeLayout) findViewById(ViewIds.topBarLayout);
      InsetsHelper.INSTANCE.applyBarsAndCutoutMargin(topBarLayout);
    }
    agentLayout = findViewById(ViewIds.agentLayout);
    {
      if (!SdkConfig.skipWaitingDialog && SdkConfig.customWaitingScreen) {
        showWaitingListDialog();
        // The dialog is always built when configured, but it is not shown when context is an
        // Activities_AgentFeedbackActivity.
        if (!(context instanceof Activities_AgentFeedbackActivity)) {
          waitingListDialog.show();
        }
      }
    }
    // context must be assigned before initViews runs, or this line throws.
    int color = context.getResources().getColor(ColorRes.brandTint);

    brandImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    notifyPanel = findViewById(ViewIds.notifyPanel);
    notifyButton = findViewById(ViewIds.notifyButton);

    notifyButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        openNotifyViaPushPanel();
      }
    });

    enterCodeText = findViewById(ViewIds.enterCode);
    codeTitleText = findViewById(ViewIds.codeTitle);

    // Only one panel pair stays in the hierarchy. The unused pair is removed so later lookups and
    // insets act on the chosen pair.
    if (!de.valvidex.sdk.SdkConfig.alternativeLayout) {
      upperPanel = findViewById(ViewIds.upperPanel);
      lowerPanel = findViewById(ViewIds.lowerPanel);
      setViewHeightRatio(lowerPanel, 0.5);
      setViewHeightRatio(upperPanel, 0.7);

      removeViewById(ViewIds.upperPanelAlt);
      removeViewById(ViewIds.lowerPanelAlt);

      InsetsHelper.INSTANCE.applySystemBarsPadding(upperPanel);
      InsetsHelper.INSTANCE.applySystemBarsPadding(lowerPanel);

      if (de.valvidex.sdk.SdkConfig.boldTitles) {
        codeTitleText.setTypeface(null, Typeface.BOLD);
        enterCodeText.setTypeface(null, Typeface.BOLD);
      }
    } else {
      upperPanel = findViewById(ViewIds.upperPanelAlt);
      lowerPanel = findViewById(ViewIds.lowerPanelAlt);

      removeViewById(ViewIds.upperPanel);
      removeViewById(ViewIds.lowerPanel);

      InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(upperPanel);
      InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(lowerPanel);
    }

    if( de.valvidex.sdk.SdkConfig.translucentPanel) {
      // Drawable.setAlpha takes 0 (transparent) to 255 (opaque), so panelAlpha must be in that
      // range.
      lowerPanel.getBackground().setAlpha(de.valvidex.sdk.SdkConfig.panelAlpha);
    }

    requestAgainMessageText = findViewById(ViewIds.requestAgainMessage);

    requestCodeButton = findViewById(ViewIds.requestCodeButton);
    requestCodeButton.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.request.title", SdkStrings.identCodeRequestTitle));
    requestCodeButton.setBackgroundResource(DrawableResources.inputBackground);
    ViewUtils.refreshButtonState(requestCodeButton);
    requestCodeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // The button stays disabled from here on unless one of the validation branches below
        // re-enables it; the two-second path never re-enables it.
        getSubmitButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(false);

        // A field that still contains "***" was not edited, so its masked text is swapped for the
        // stored value before validation. An edited field is copied into SdkConfig instead.
        if(SdkConfig.maskPersonalData){
          if(getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this) != null){
            if(!getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().contains("***")) {
              SdkConfig.email = getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString();
            }else{
              getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).setText(SdkConfig.storedEmail);
            }
          }

          if(getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this) != null){
            if(!getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().contains("***")) {
              SdkConfig.phoneNumber = getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString();
            }else{
              getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).setText(SdkConfig.storedPhoneNumber);
            }
          }
        }else{
          // At most one value is copied per tap. The phone field is compared only when the email
          // field already equals SdkConfig.email.
          if(!getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().equals(SdkConfig.email)) {
            SdkConfig.email = getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString();
          }else{
            if(!getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().equals(SdkConfig.phoneNumber)) {
              SdkConfig.phoneNumber = getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString();
            }
          }
        }


        // The SMS texts are used when email TAN is off, or when the channel is selectable and
        // isStreamingActiveOf is false. The email texts are used when email TAN is on and either
        // the channel is fixed or isStreamingActiveOf is true. For example, emailTanEnabled=true
        // with tanChannelSelectable=false always gives the email texts.
        if ((!SdkConfig.emailTanEnabled || SdkConfig.tanChannelSelectable) && (!SdkConfig.tanChannelSelectable || !SdkConfig.emailTanEnabled || !isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this))) {
          boolean debugMode = SdkConfig.debugMode;
          // "xxx" in the message template is the slot for the phone number or email.
          // sendCodeListener swaps the shown value back to "xxx" so the template can be filled
          // again.
          tanHintText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", SdkConfig.phoneNumber));
          tanHintTextSecondary.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", SdkConfig.phoneNumber));
          requestAgainMessageText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.identcode.request.again.sms.message", SdkStrings.requestAgainSmsMessage));
        }
        else
        {
          tanHintText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.identcode.receive.tan.email.message", SdkStrings.receiveTanEmailMessage).replace("xxx", SdkConfig.email));
          tanHintTextSecondary.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.identcode.receive.tan.email.message", SdkStrings.receiveTanEmailMessage).replace("xxx", SdkConfig.email));
          requestAgainMessageText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.identcode.request.again.email.message", SdkStrings.requestAgainEmailMessage));
        }

        // The toggle's tag must already hold a Boolean, or the cast or unboxing throws. The &&
        // keeps the tag from being read when email TAN is off.
        if (SdkConfig.emailTanEnabled && ((Boolean) getChannelToggle(Activities_VideoLiveStreamActivity_Super.this).getTag()).booleanValue())
        {
          setCaptureActive(Activities_VideoLiveStreamActivity_Super.this, true);
        }
        if (isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this))
        {
          if (ViewUtils.hasInputError(getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this), true, SdkStrings.getMessageOrDefault(Activities_VideoLiveStreamActivity_Super.this.getApplicationContext(), "js.errors.email.format", SdkStrings.emailFormatError)))
          {
            // Undoes the disable from the start of this handler so the user can retry after fixing
            // the input.
            getSubmitButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(true);return;
          }
        }
        else if (ViewUtils.hasInputError(getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this), true, SdkStrings.getMessageOrDefault(Activities_VideoLiveStreamActivity_Super.this.getApplicationContext(), "js.mobile.ident.invalid.phone.number", SdkStrings.invalidPhoneNumber)))
        {
          getSubmitButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(true);return;
        }

        // Ignore repeated taps within two seconds
        if (SystemClock.elapsedRealtime() - getStartTimeMillis(Activities_VideoLiveStreamActivity_Super.this) < 2000L)
        {
          AppLogger.log("IDNOW_Activities_VideoLiveStreamActivity_Super", "clicked too fast");
        }
        else
        {
          ActivityNavigator.hideKeyboard(Activities_VideoLiveStreamActivity_Super.this);
          sendIdentCode();
        }

        // Stores the tap time used by the two-second check above.
        setStartTime(Activities_VideoLiveStreamActivity_Super.this, SystemClock.elapsedRealtime());
      }
    });


    confirmCodeButton = findViewById(ViewIds.confirmCodeButton);
    // Starts disabled. refreshButtonState makes the look match the enabled state.
    confirmCodeButton.setEnabled(false);
    ViewUtils.refreshButtonState(confirmCodeButton);

    confirmCodeButton.setText(SdkStrings.getMessageOrDefault(context, "js.mobile.videoidentplus.take.agent.button.confirm", SdkStrings.takeAgentConfirm));
    confirmCodeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // This is already on the UI thread, so the runnable runs at once.
        Activities_VideoLiveStreamActivity_Super.this.runOnUiThread(new Runnable() {
          public void run() {
            if (ViewUtils.hasInputError(Activities_VideoLiveStreamActivity_Super.getNameEditText(Activities_VideoLiveStreamActivity_Super.this), true, SdkStrings.getMessageOrDefault(Activities_VideoLiveStreamActivity_Super.this.getApplicationContext(), "js.mobile.ident.tan.hint.enter.code", SdkStrings.tanHintEnterCode)))
            {
              return;
            }
            else
            {
              if (SystemClock.elapsedRealtime() - getStartTimeMillis(Activities_VideoLiveStreamActivity_Super.this) < 2000L)
              {
                AppLogger.log("IDNOW_Activities_VideoLiveStreamActivity_Super", "clicked too fast");
              }
              else
              {

                {
                  // Handler() binds to the current (main) looper. The TAN is read when this runs,
                  // 500 ms later, so edits made during the delay are submitted.
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      ActivityNavigator.hideKeyboard(Activities_VideoLiveStreamActivity_Super.this);
                      identService.submitTan(getNameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString(), agentCallback);
                    }
                  },500);
                }

              }
              // Set after scheduling, so a second tap within two seconds is logged and skipped
              // instead of submitting twice.
              setStartTime(Activities_VideoLiveStreamActivity_Super.this, SystemClock.elapsedRealtime());
            }
          }
        });
      }
    });

    codeInput = findViewById((ViewIds.codeInput));

    codeInput.setHint(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.enter.code", SdkStrings.tanHintEnterCode));
    codeInput.setOnEditorActionListener(this::handleDoneAction);
    codeInput.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
      }

      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
        // The next button is enabled only while the field has text. refreshButtonState then
        // redraws the button to match.
        if (s.length() == 0) {
          getNextButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(false);
        } else {
          getNextButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(true);
        }
        ViewUtils.refreshButtonState(getNextButton(Activities_VideoLiveStreamActivity_Super.this));
      }
    });
    requestCodeTitleText = findViewById(ViewIds.codeTitle);


    requestCodeTitleText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.request.title", SdkStrings.identCodeRequestTitleHeader));

    phoneNumberTitleText = findViewById(ViewIds.phoneNumberTitle);
    phoneNumberTitleText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.phone.number.title", SdkStrings.phoneNumberTitle));
    phoneInput = findViewById(ViewIds.phoneInput);
    phoneInput.setBackgroundResource(DrawableResources.inputBackground);
    if (emailInput != null) {

      emailInput.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.phone.number.placeholder", SdkStrings.phoneNumberPlaceholder));
    }

    // Only a non-empty number is masked. An empty one is shown as is. SdkConfig.phoneNumber must
    // not be null, since equals is called on it.
    if (SdkConfig.maskPersonalData) {
      if (!de.valvidex.sdk.SdkConfig.phoneNumber.equals("")) {
        phoneInput.setText(ActivityNavigator.maskPhoneNumber(de.valvidex.sdk.SdkConfig.phoneNumber));
      } else {
        phoneInput.setText(de.valvidex.sdk.SdkConfig.phoneNumber);
      }
    } else {
      phoneInput.setText(de.valvidex.sdk.SdkConfig.phoneNumber);
    }
    // A locked number gets no watcher and cannot be edited, so it never toggles the next button.
    if (!SdkConfig.phoneNumberLocked){
      phoneInput.addTextChangedListener(new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
          if (s.length() == 0) {
            getNextButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(false);
          } else {
            getNextButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(true);
          }
          ViewUtils.refreshButtonState(getNextButton(Activities_VideoLiveStreamActivity_Super.this));
        }
      });
    } else {
      phoneInput.setEnabled(false);
    }

    TextView requestMessageText = findViewById(ViewIds.requestMessage);
    TextView emailTitleText = findViewById(ViewIds.emailTitle);
    requestMessageText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.request.message", SdkStrings.identCodeRequestMessage));
    emailTitleText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.request.email.title", SdkStrings.requestEmailTitle));


    emailInput = findViewById(ViewIds.emailInput);
    emailInput.setBackgroundResource(DrawableResources.inputBackground);

    if (SdkConfig.maskPersonalData) {
      emailInput.setText(ActivityNavigator.maskEmail(de.valvidex.sdk.SdkConfig.email));
      prefillEditText(emailInput, "EMAIL");
    } else {
      emailInput.setText(de.valvidex.sdk.SdkConfig.email);
    }

    watermarkLayout = findViewById(ViewIds.watermarkLayout);
    InsetsHelper.INSTANCE.applySystemBarsPadding(watermarkLayout);

    logoAnimation = findViewById(ViewIds.logoAnimation);
    logoAnimation.setAnimation("static_logo.json");
    if (IDnowSDK.getShowIDnowLogo()) {
      logoAnimation.setVisibility(View.VISIBLE);
    } else {
      logoAnimation.setVisibility(View.GONE);
    }
    if (SdkConfig.whiteLogo) {
      // -1 is 0xFFFFFFFF, opaque white as an ARGB int. The other branch passes a color resource
      // id.
      ViewUtils.tintLottie(-1, logoAnimation, "SecondaryVariant");
    } else {
      ViewUtils.tintLottie(ColorRes.logoTint, logoAnimation, "SecondaryVariant");
    }

    explanationView = findViewById(ViewIds.explanationView);

    explanationContainer = findViewById(ViewIds.explanationContainer);
    InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(explanationContainer);

    explanationContainer.setVisibility(View.GONE);

    previewLayout = findViewById(ViewIds.previewLayout);
    previewFrame = findViewById(ViewIds.previewFrame);
    InsetsHelper.INSTANCE.applyBarsAndCutoutMargin(previewFrame);
    waitingInstructionText = findViewById(ViewIds.waitingInstruction);

    waitingInstructionText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.customised.waiting.screen.instruction", SdkStrings.waitingScreenInstruction));
    InsetsHelper.INSTANCE.applyBarsAndCutoutMargin(waitingInstructionText);
    waitingAnimation = findViewById(ViewIds.waitingAnimation);
    waitingAnimation.setAnimation("loading.json");
    // The waiting animation loops until it is stopped or hidden.
    waitingAnimation.setRepeatCount(LottieDrawable.INFINITE);
    waitingAnimation.playAnimation();
    // The custom waiting screen replaces the camera preview until the preview is shown again.
    if (SdkConfig.customWaitingScreen && !SdkConfig.hideWaitingInstruction) {
      waitingInstructionText.setVisibility(View.VISIBLE);
      waitingAnimation.setVisibility(View.VISIBLE);
      previewLayout.setVisibility(View.GONE);
    }
    if (SdkConfig.customWaitingBackground)
      previewLayout.setBackgroundResource(ColorRes.waitingBackground);

    // The primary hint gets the saved number and the secondary hint gets the masked one. An empty
    // number skips masking.
    if (SdkConfig.maskPersonalData && !SdkConfig.phoneNumber.equals("")) {
      tanHintText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", getSavedPhoneNumber()));
      tanHintTextSecondary.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", ActivityNavigator.maskPhoneNumber(SdkConfig.phoneNumber)));
    } else {
      tanHintText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", SdkConfig.phoneNumber));
      tanHintTextSecondary.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", SdkConfig.phoneNumber));
    }

    enterCodeText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.enter.code", SdkStrings.enterCode));

    // The reverse replace only finds the value if it is the same string that was substituted. If
    // SdkConfig changed in between, the hint keeps the old text.
    View.OnClickListener sendCodeListener = new View.OnClickListener() {
      public void onClick(View view) {
        if (!SdkConfig.tanChannelSelectable && SdkConfig.emailTanEnabled) {
          if (de.valvidex.sdk.SdkConfig.maskPersonalData && !SdkConfig.email.equals("")) {
            tanHintText.setText(tanHintText.getText().toString().replace(getSavedEmail(), "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(ActivityNavigator.maskEmail(SdkConfig.email), "xxx"));
          } else {
            tanHintText.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.email, "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.email, "xxx"));
          }
        }

        // The same condition picks the email texts in the request handler, so the value restored
        // here is the one substituted there.
        if (de.valvidex.sdk.SdkConfig.tanChannelSelectable && de.valvidex.sdk.SdkConfig.emailTanEnabled && isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this)) {
          if (SdkConfig.maskPersonalData && !SdkConfig.email.equals("")) {
            tanHintText.setText(tanHintText.getText().toString().replace(getSavedEmail(), "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(ActivityNavigator.maskEmail(SdkConfig.email), "xxx"));
          } else {
            tanHintText.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.email, "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.email, "xxx"));
          }
        } else {
          if (SdkConfig.maskPersonalData && !getSavedPhoneNumber().equals("")) {
            tanHintText.setText(tanHintText.getText().toString().replace(getSavedPhoneNumber(), "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(ActivityNavigator.maskPhoneNumber(SdkConfig.phoneNumber), "xxx"));
          } else {
            tanHintText.setText(tanHintText.getText().toString().replace(SdkConfig.phoneNumber, "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.phoneNumber, "xxx"));
          }
        }

        // Shows the TAN entry layout in place of the camera view and hides both code info texts.
        getTanInputLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
        getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
        codeSubInfoText.setVisibility(View.GONE);
        codeInfoText.setVisibility(View.GONE);
      }
    };

    // The default layout uses a button and the alternative layout uses a text link. Both trigger
    // the same sendCodeListener.
    if (!de.valvidex.sdk.SdkConfig.alternativeLayout) {
      requestAgainButton = findViewById(ViewIds.requestAgainButton);

      requestAgainButton.setBackgroundResource(DrawableResources.secondaryButtonBackground);
      requestAgainButton.setOnClickListener(sendCodeListener);
    } else {
      requestAgainText = findViewById(ViewIds.requestAgainText);

      requestAgainText.setText(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.identcode.request.code.again", SdkStrings.requestCodeAgain));
      requestAgainText.setOnClickListener(sendCodeListener);
    }

    mainLayout = findViewById(ViewIds.mainLayout);
    overlayLayout = (RelativeLayout) findViewById(ViewIds.overlayLayout);
    bottomLayout = (RelativeLayout) findViewById(ViewIds.bottomLayout);

    // Returning true consumes every touch on the overlay content, so nothing underneath reacts
    // while it is shown.
    signatureOverlay.setContentViewOnTouchListener((view, motionEvent) -> true);

    signatureOverlay.getPdfWebView().setTouchEnabled(false);

    // Each overlay control is wired to the handler named in its lambda.
    signatureOverlay.getButtonNext().setOnClickListener(view -> onResetClicked(view));

    signatureOverlay.setSecondaryOnClickListener(view -> onNextClicked(view));
    setupSignatureTexts();
    setupConsentTexts();

    signatureOverlay.setDeclineOnClickListener(view -> onInfoClicked(view));

    signatureOverlay.getSignContractView().setTextViewResignOnClickListener(view -> onNextStepClicked(view));
    handleWatermarkVisibility(watermarkLayout);
    applyOverlayState();

    // This runs after handleWatermarkVisibility, so the watermark stays hidden here whatever that
    // call set.
    if (de.valvidex.sdk.SdkConfig.embeddedCompletion) {
      headerLayout.setVisibility(View.GONE);
      watermarkLayout.setVisibility(View.GONE);
      completionHelper = new CompletionHelper(this);
      completionHelper.attach(findViewById(ViewIds.completionContainer));
    }

    // initViews runs on the UI thread, so this runs immediately, not after layout.
    runOnUiThread(() -> resetSignatureOverlay());


  }
}
