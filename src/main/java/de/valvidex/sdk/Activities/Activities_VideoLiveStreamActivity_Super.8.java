package de.valvidex.sdk.Activities;

import base.BaseActivity;
import session.SessionToken;
import app.ui.SuggestionAdapter;
import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.ForegroundServiceBinder;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.IDnowForegroundService;
import de.valvidex.sdk.views.ESignatureOverlayView;

public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {
  public Context context;
  public RelativeLayout chatLayout;
  public LinearLayout backgroundView;
  public LinearLayout buttonLayout;
  public RelativeLayout bottomLayout;

  public boolean consentRequired;

  public Button callbackButton;
  public String callbackUrl;
  public TextView cancelLabel;
  public TextView cancelHintText;
  public LottieAnimationView blinkAnimation;

  public Runnable pendingRunnable;

  SessionToken sessionToken2;
  private ESignatureOverlayView signatureOverlay;

  public LottieAnimationView identLottie;

  public LottieAnimationView animationView;
  private LinearLayout accountLayout2;

  private ImageView headerImage;

  private TextView introTitleText;

  private EditText codeInputField;

  private TextView counterLabel;
  private TextView agentDesc2Text;
  private TextView agentDesc3Text;
  private TextView codeLabelText;
  private EditText emailField2;
  private EditText dateField;
  private Button retryButton;
  private Button abortButton;
  private Button backButton;

  private int currentStep;



  /**
   * Fills and wires the account dialog. It first overwrites SdkConfig.sessionId and transactionId
   * with uploadToken and stepTag, so both follow whatever those held when the dialog opened.
   */
  public void showAccountInformation(Dialog accountDialog, Context context, WebView btnS) {
    SdkConfig.sessionId = SdkConfig.uploadToken;
    SdkConfig.transactionId = SdkConfig.stepTag;

    counterLabel = accountDialog.findViewById(ViewIds.accountHeadline);

    agentDesc2Text = accountDialog.findViewById(ViewIds.accountInstruction);

    codeLabelText = accountDialog.findViewById(ViewIds.noRegistrationLink);
    // INVISIBLE, not GONE, so the link's space stays in the layout while hidden.
    if(SdkConfig.isRecordingStopped){
      codeLabelText.setVisibility(View.INVISIBLE);
    } else {
      codeLabelText.setVisibility(View.VISIBLE);

    }



    agentDesc3Text = accountDialog.findViewById(ViewIds.accountHint);


    emailField2 = accountDialog.findViewById(ViewIds.emailInput);
    dateField = accountDialog.findViewById(ViewIds.phoneInput);

    retryButton = accountDialog.findViewById(ViewIds.continueButton);
    abortButton = accountDialog.findViewById(ViewIds.abortButton);
    backButton = accountDialog.findViewById(ViewIds.checkContractButton);
    backButton.setText(SdkStrings.getMessageOrDefault(context, "js.signature.check.contract", SdkStrings.defaultTextRes));

    emailField2.setBackgroundResource(DrawableResources.inputBackground);
    dateField.setBackgroundResource(DrawableResources.inputBackground);
    retryButton.setBackgroundResource(DrawableResources.primaryButtonBackground);
    abortButton.setBackgroundResource(DrawableResources.secondaryButtonBackground);

    counterLabel.setText(SdkStrings.getMessageOrDefault(this, "js.signing.accountInformation.headline", null));
    agentDesc2Text.setText(SdkStrings.getMessageOrDefault(this, "js.signing.accountInformation.instruction", null));
    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(this, "js.signing.accountInformation.hint", null));

    codeLabelText.setText(SdkStrings.getMessageOrDefault(this, "js.signing.accountInformation.noRegistration.link", null));
    retryButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.continue", null));
    abortButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.abort", null));

    // Email is prefilled by type only while recording audio with a non-null channel; otherwise it
    // shows uploadToken.
    if (SdkConfig.isRecordingAudio && SdkConfig.channel != null) {
      prefillEditText(emailField2, "EMAIL");
    } else {
      emailField2.setText(SdkConfig.uploadToken);
    }

    // lastUrl is read only when isRecordingAudio is true, because && short-circuits, so it must be
    // non-null in that case.
    if (SdkConfig.isRecordingAudio && !SdkConfig.lastUrl.equals("")) {
      prefillEditText(dateField, "PHONE");
    } else {
      dateField.setText(SdkConfig.stepTag);

    }

    emailField2.setHint(SdkStrings.getMessageOrDefault(this, "js.signing.accountInformation.help.email", null));
    dateField.setHint(SdkStrings.getMessageOrDefault(this, "js.signing.accountInformation.help.phone", null));


    if(SdkConfig.isCancelled){
      backButton.setVisibility(View.GONE);
    }


    // The cast needs the passed context to be an instance of this class, or a ClassCastException
    // is thrown. isInitialized and isCompleted are cleared before returning to signing in REGISTER
    // mode.
    backButton.setOnClickListener((v) -> {
      accountDialog.dismiss();
      SdkConfig.isInitialized = false;
      SdkConfig.isCompleted = false;
      ((Activities_VideoLiveStreamActivity_Super) context).signatureOverlay.setBackgroundViewColor(0);

      ((Activities_VideoLiveStreamActivity_Super) context).returnToSigning("REGISTER");
    });
    // isStarted is set before the dialog is cancelled, and the same dialog is then reopened in
    // UPDATE mode.
    codeLabelText.setOnClickListener((v) -> {
      SdkConfig.isStarted = true;
      accountDialog.cancel();
      ViewUtils.openAccountDialog(context, "UPDATE", accountDialog, btnS);
    });
    retryButton.setOnClickListener((v) -> onContinueClicked(context, btnS, accountDialog, v));
    // uploadUrl is set to REGISTER before abortSigning runs, so that code sees the new value.
    abortButton.setOnClickListener((v) -> {
      SdkConfig.uploadUrl = "REGISTER";
      ViewUtils.abortSigning(context, accountDialog);
    });
  }



  // Starts the foreground service only once binding shows it is available; needs camera and microphone permission.
  public void bindRecordingService() {
    Intent serviceIntent = new Intent(this, IDnowForegroundService.class);
    int cameraPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    int micPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
    // Both camera and microphone must be granted; otherwise nothing is bound and only a debug line
    // is logged.
    if (cameraPerm == PackageManager.PERMISSION_GRANTED && micPerm == PackageManager.PERMISSION_GRANTED) {


      // Uses the context field, which must be set before this call. Binding goes through the
      // application context, not this activity.
      Context appContext = context.getApplicationContext();
      appContext.bindService(serviceIntent, new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          // Starts the service only if the binder is a ForegroundServiceBinder that holds a
          // service.
          if (service instanceof ForegroundServiceBinder && ((ForegroundServiceBinder) service).getService() != null) {
            try {
              startForegroundService(serviceIntent);
            } catch (Exception e) {
              AppLogger.e("IDNOW_Activities_VideoLiveStreamActivity_Super", "Start service failed", e);
              return;
            }
          }
          // One-shot connection: it unbinds after a successful start, or when the binder does not
          // match.
          appContext.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
      }, Context.BIND_AUTO_CREATE);
    } else {
      AppLogger.d("IDNOW_Activities_VideoLiveStreamActivity_Super", "No permissions Microphone and/or Camera!");
    }
  }

}
