package de.valvidex.sdk.Activities;

import base.BaseActivity;
import base.CameraPreviewController;
import app.ui.SuggestionAdapter;
import image.ImageCompressor;
import transfer.CancelCallback;
import transfer.SessionManager;
import transfer.SessionTokenHolder;
import transfer.UploadCallback;
import video.StreamController;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.Analytics;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.LogLevel;
import de.valvidex.sdk.util.SdkLogger;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.SignatureCanvas;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.views.ESignatureOverlayView;
import de.valvidex.sdk.views.ExplanationView;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * This is the base activity for the video ident stream. Subclasses supply initLayout. The class
 * coordinates camera and stream services, image upload, signature, notification and the
 * abort-reason screen across the lifecycle callbacks.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity
        implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

    private static final String LOG_TAG = "IDNOW_Activities_VideoLiveStreamActivity_Super";

    public TextView titleText2;
    private TextView emailText;
    public TextView agentNameText2;
    public Context context;
    private boolean autoStart;
    private SignatureCanvas drawView;
    public byte[] imageBytes;
    public WebView contractWebView;
    public String sessionToken;
    public ServiceConnection serviceConnection;
    private EditText emailField;
    public RelativeLayout overlayLayout;
    private EditText phoneField;
    public LinearLayout accountLayout;
    CameraPreviewController identService;
    public ProgressBar progressBar;
    private RelativeLayout agentLayout;
    UploadCallback documentCallback;
    private NotificationManager notificationManager;
    CancelCallback cancelCallback;
    public LinearLayout buttonLayout;
    public LinearLayout agentLayout2;
    SessionManager sessionManager;
    SessionTokenHolder sessionToken2;
    private ExplanationView explanationView;
    public LinearLayout actionBarLayout;
    private ESignatureOverlayView signatureOverlay;
    public boolean inBackground;
    private SessionHandler notifyView;
    public ConstraintLayout constraintContainer;
    private ImageView logoImage;
    public PreviewView previewView;
    private ListView agentList;
    public StreamController streamController;
    public LottieAnimationView identLottie;
    public LinearLayout agentPanel;
    public LinearLayout bottomLayout2;
    public View abortContainer;
    public TextView abortTitleView;
    public TextView abortDescView;
    public TextView abortContinueView;
    public Button continueButton;
    public Button callbackButton;
    public RadioGroup choiceGroup;
    public String sessionUrl;
    public TextView counterText;
    public LottieAnimationView lottieAnimation;
    public TextView dateText;
    public TextView timerText;
    public TextView ageText;
    public TextView agentInfoText;
    public TextView errorText;
    public TextView fullnameText;
    public boolean isActive = false;
    private boolean signatureDrawn = false;
    public boolean isDestroyed = false;
    private Boolean emailFlag;
    private final ArrayList pendingItems2;
    File frontFile;
    File backFile;
    File faceFile;
    public String frontImagePath;
    public AlertDialog errorDialog;
    public int currentStep2;
    private boolean eSignInitialized;

    public class ImageUploadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return uploadInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onUploadFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            AppLogger.info(LOG_TAG, "started upload");
        }

        protected String uploadInBackground(String... params) {
            // The completion callback resets the pending-confirm flag through setPendingConfirm.
            identService.uploadWithCallback(imageBytes, sessionToken, () -> resetUploadFlag());
            return "executed";
        }

        protected void onUploadFinished(String result) {
            AppLogger.info(LOG_TAG, "finished upload");
        }

        private void resetUploadFlag() {
            Activities_VideoLiveStreamActivity_Super.setPendingConfirm(Activities_VideoLiveStreamActivity_Super.this, Boolean.FALSE);
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.info(LOG_TAG, "http onDestroy");
        // Unregistering is skipped while SdkConfig.isDeviceRotated is set, so a destroy on that
        // path leaves the navigator registration in place.
        if(!SdkConfig.isDeviceRotated)
            ActivityNavigator.unregister(this);

        if (streamController != null) streamController.release();
        cancelPendingRequests();
        SdkConfig.lastErrorCode = -1;
        SdkConfig.lastStatusCode = -1;
        SdkConfig.showHints = false;
        isDestroyed = true;
        try {
            // The same notification id is cancelled in onResume, in onStop when finishing, and
            // here. All three must match the id used when it is posted.
            notificationManager.cancel(1010101013);
        } catch (Exception e) {
            SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.ERROR.getValue());
            AppLogger.error(LOG_TAG, "Cancel notification failed", e);
        }
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        // The stream service was already stopped in onStop. This second attempt is wrapped so that
        // a failure still reaches super.onDestroy.
        try {
            stopStreamService();
        } catch (Exception e) {
            AppLogger.error(LOG_TAG, "Stop service failed", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // In picture-in-picture the activity is paused but still visible, so the service is left
        // active.
        if (!isInPictureInPictureMode()) identService.setActive(false);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        inBackground = false;
        // This re-attaches on every resume, and the pending notification is removed once the
        // screen is visible again.
        identService.attach(this);
        notificationManager.cancel(1010101013);
        setupWaitingQueueInfo();
    }

    @Override
    protected void onStart() {
        // Tracking started here is paired with Analytics.stopTracking in onStop.
        Analytics.startTracking(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.stopTracking();
        AppLogger.info(LOG_TAG, "http Stopped");
        try {
            stopStreamService();
        } catch (Exception e) {
            AppLogger.error(LOG_TAG, "Stop service failed", e);
        }
        if (isFinishing()) {
            AppLogger.info(LOG_TAG, "Stopped");
            notificationManager.cancel(1010101013);
        }
        isActive = false;
        // Unbinding happens only once per binding. The flag is cleared only after unbindService
        // succeeds, so a failed unbind is retried on the next stop.
        if (eSignInitialized) {
            try {
                unbindService(serviceConnection);
                AppLogger.info(LOG_TAG, "service was destroyed");
                eSignInitialized = false;
            } catch (Exception e) {
                AppLogger.error(LOG_TAG, "Unbind service failed", e);
                SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.ERROR.getValue());
                SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.INFO.getValue());
            }
        }
    }

    public void exitToEntry() {
        // Unless the host app overrides the entry activity, the result always targets
        // Activities_EntryActivity.
        if (!IDnowSDK.getOverrideEntryActivity()) {
            SdkConfig.callbackClass = Activities_EntryActivity.class;
        }
        final Intent intent = new Intent(context, SdkConfig.callbackClass);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and finishes the
        // activities above it. The intent is only handed over as result data; this method does not
        // start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Result code 13 is delivered to the SDK and also set as the activity result, the same as
        // in finishAndRemoveTaskWithResult.
        IDnowSDK.getInstance().deliverResult(13, intent);
        setResult(13, intent);
        finish();
    }

    @Override
    public void sendChatMessage(CharSequence message, SessionHandler handler) {
        identService.sendMessage(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), message, handler, sessionToken2);
    }

    public void clearSignature() {
        // CLEAR mode wipes every pixel to transparent whatever the colour. The invalidate forces
        // the empty canvas to be redrawn.
        drawView.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawView.invalidate();
        signatureDrawn = false;
        signatureOverlay.setDrawingEnabled(false);
    }

    public void resetScreenState() {
        ViewUtils.setScreenState(context, false);
    }

    public void finishAndRemoveTaskWithResult() {
        Intent data = new Intent();
        IDnowSDK.getInstance().deliverResult(13, data);
        setResult(13, data);
        finishAndRemoveTask();
    }

    public Boolean isFileOlderThanWeek(File file, long notificationMinutes) {
        Date currentDate = new Date();
        // elapsed whole days since the given timestamp
        int minutes = (int) ((currentDate.getTime() - notificationMinutes) / (24 * 60 * 60 * 1000));
        return minutes > 7 ? true : false;
    }

    public void uploadIdFrontSide() {
        SdkConfig.liveChecked = SdkConfig.marketingAccepted = true;

        errorDialog = showProcessingDialog(errorDialog);

        // Both flags are set true just above, so this branch always runs.
        if (SdkConfig.marketingAccepted) {
            File file1 = frontFile;
            File file2 = backFile;
            File file3 = faceFile;
            // Score by which files exist: all three gives 0, front only gives 2, and front plus
            // exactly one other gives 1. Without a front file the previous score is kept.
            if (file1 != null && file2 != null && file3 != null)
                SdkConfig.confidenceScore = 0;
            else if (file1 != null && file2 == null && file3 == null)
                SdkConfig.confidenceScore = 2;
            else if (file1 != null && (file2 != null || file3 != null))
                SdkConfig.confidenceScore = 1;

            byte[] imageBytes = ImageCompressor.encoder.encode(frontImagePath, 90);
            identService.startCapture(this, this, imageBytes, CaptureTypes.CaptureStep.idfrontside, documentCallback);
        }
    }

    @Override
    public void onFinished() {
        // The views are switched back only when a notify view exists; without it this callback
        // does nothing.
        if (notifyView != null) {
            notifyView.release();
            explanationView.setNotifyViaPushViewVisibility(false);
            agentLayout.setVisibility(View.VISIBLE);
            explanationView.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void initLayout();

    public void uploadImage(final byte[] imageBytes, final String sessionToken) {
        // The task reads imageBytes and sessionToken from these fields, not from its arguments.
        // They are assigned before the busy check, so even an ignored call replaces them.
        this.imageBytes = imageBytes;
        this.sessionToken = sessionToken;
        // emailFlag is set TRUE before the task starts and is reset here only if execute throws.
        // Otherwise it stays TRUE and every later call returns early until something else clears
        // it.
        synchronized (emailFlag) {
            if (emailFlag) {
                AppLogger.info(LOG_TAG, "upload image request will be ignored, because another upload is still running!");
                return;
            }

            emailFlag = Boolean.TRUE;
            try {
                // The single empty string only satisfies the varargs signature; uploadInBackground
                // never reads it.
                new ImageUploadTask().execute(new String[]{""});
            } catch (Exception e) {
                SdkLogger.log(this, "Unable to upload image : " + e.getMessage(), LogLevel.ERROR.getValue());
                AppLogger.error(LOG_TAG, "Unable to upload image", e);
                emailFlag = Boolean.FALSE;
            }
        }
    }

    public void dismissDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    void scrollToLastItem() {
        // Posting defers the selection until queued layout work has run, so the newest row is
        // already in the list.
        agentList.post(new Runnable() {

            public void run() {
                getAgentList(Activities_VideoLiveStreamActivity_Super.this).setSelection(getChatMessageAdapter(Activities_VideoLiveStreamActivity_Super.this).getCount() - 1);
                getAgentList(Activities_VideoLiveStreamActivity_Super.this).invalidate();
            }

        });
    }

    public void startUpload() {
        autoStart = true;
        progressBar.setVisibility(View.VISIBLE);
        markSessionFinished();
        // The session is started last, after the progress bar is shown and the state flags are
        // set.
        markSigningStarted(3);
        identService.startSession(null, cancelCallback);
    }

    public void setupAbortView() {
        // The abort view is built only when both flags are set; otherwise this method does
        // nothing.
        if(SdkConfig.sanctionsCleared && SdkConfig.isFinished) {
            ((Activities_VideoLiveStreamActivity_Super)context).abortTitleView.setText(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.user.abort.feedback.title", SdkStrings.abortFeedbackTitleId));
            ((Activities_VideoLiveStreamActivity_Super)context).abortDescView.setText(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.user.abort.feedback.desc", SdkStrings.abortFeedbackDescId));
            ((Activities_VideoLiveStreamActivity_Super)context).abortContinueView.setText(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.user.abort.continue.identification", SdkStrings.abortContinueId));
            ((Activities_VideoLiveStreamActivity_Super)context).continueButton.setText(SdkStrings.getMessageOrDefault(context, "js.mobile.videoident.user.abort.leave.identification", SdkStrings.abortLeaveId));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getBaseContext(), null);
            params.setMargins(10, 10, 10, 10);
            if(SdkConfig.allowedCountries != null)
            {
                // Each option is followed by a 1-pixel divider view, so choiceGroup holds two
                // children per country.
                for (int i = 0; i < SdkConfig.allowedCountries.length; i++) {
                    RadioButton button = new RadioButton(this);
                    button.setText(IDnowSDK.getInstance().getStringWithDefault(context, "js.mobile.videoident.user.abort."  + SdkConfig.allowedCountries[i], null));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    button.setTextColor(this.getColor(ColorRes.abortOptionText));
                    button.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    button.setButtonDrawable(DrawableResources.radioButtonDrawable);
                    button.setLayoutParams(params);
                    button.setPadding(10, 10, 10, 10);
                    choiceGroup.addView(button);
                    View line = new View(this);
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    line.setBackgroundColor(Color.parseColor("#C9C6C4"));
                    choiceGroup.addView(line);
                }
            }

            continueButton.setBackground(getDrawable(DrawableResources.continueButtonBackground));

            if(SdkConfig.isPreviewing)
            {
                ((Activities_VideoLiveStreamActivity_Super)context).identLottie.setVisibility(View.VISIBLE);
                ((Activities_VideoLiveStreamActivity_Super)context).identLottie.setAnimation("static_logo.json");
                if(SdkConfig.docExpired)
                    ViewUtils.tint(Color.WHITE, ((Activities_VideoLiveStreamActivity_Super)context).identLottie, "SecondaryVariant");
                else
                    ViewUtils.tint(ColorRes.logoTint, ((Activities_VideoLiveStreamActivity_Super) context).identLottie, "SecondaryVariant");
            }
            else
                ((Activities_VideoLiveStreamActivity_Super)context).identLottie.setVisibility(View.INVISIBLE);

            // This runs after the preview branch, so it decides the logo's final visibility.
            if (IDnowSDK.getShowIDnowLogo()) {
                identLottie.setVisibility(View.VISIBLE);
            } else {
                identLottie.setVisibility(View.GONE);
            }

            if (SdkConfig.isFinished) {
                ((Activities_VideoLiveStreamActivity_Super)context).agentPanel.setVisibility(View.GONE);
                ((Activities_VideoLiveStreamActivity_Super)context).bottomLayout2.setVisibility(View.VISIBLE);
            }

            ((Activities_VideoLiveStreamActivity_Super)context).continueButton.setOnClickListener(v -> {
                // Java's remainder keeps the sign of the checked id, so "nothing checked" (-1)
                // stays -1 and sends a null reason. Other results are folded into 1..length. For
                // example, with 3 entries, id 4 gives 1 and selects entry 0, while id 6 gives 0,
                // becomes 3 and selects entry 2.
                currentStep2 = choiceGroup.getCheckedRadioButtonId() % SdkConfig.allowedCountries.length;
                if( (currentStep2 <= 0 || currentStep2 > SdkConfig.allowedCountries.length) && currentStep2 != -1)
                    currentStep2 = SdkConfig.allowedCountries.length;

                if(currentStep2 > 0){
                    sessionUrl = SdkConfig.allowedCountries[currentStep2-1];
                    choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {

                    });
                }
                else {
                    sessionUrl = null;
                }
                submitAbortReason(Activities_VideoLiveStreamActivity_Super.this, sessionUrl);
            });

            ((Activities_VideoLiveStreamActivity_Super)context).abortContinueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abortContainer.setVisibility(View.GONE);
                    // Removing the options means the next setupAbortView call adds a fresh list
                    // instead of appending duplicates.
                    choiceGroup.removeAllViews();
                    choiceGroup.clearCheck();
                    currentStep2 = 0;
                    if (SdkConfig.idValid) {
                        // Only these four values open a page; any other uploadUrl leaves the web
                        // view unchanged.
                        if (SdkConfig.uploadUrl.equals("REGISTER"))
                            ViewUtils.openPage(context, "REGISTER", null, contractWebView);
                        else if (SdkConfig.uploadUrl.equals("PASSWORD"))
                            ViewUtils.openPage(context, "PASSWORD", null, contractWebView);
                        else if (SdkConfig.uploadUrl.equals("UPDATE"))
                            ViewUtils.openPage(context, "UPDATE", null, contractWebView);
                        else if (SdkConfig.uploadUrl.equals("NOT_REM_PASSWORD"))
                            ViewUtils.openPage(context, "NOT_REM_PASSWORD", null, contractWebView);
                    }

                    // When neither isPreviewing nor isMirrored is set, both layouts keep their
                    // current visibility.
                    if(!SdkConfig.isReadyToUpload) {
                        if (SdkConfig.isPreviewing) {
                            agentLayout2.setVisibility(View.GONE);
                            constraintContainer.setVisibility(View.VISIBLE);
                        } else   if (SdkConfig.isMirrored) {
                            agentLayout2.setVisibility(View.VISIBLE);
                            constraintContainer.setVisibility(View.GONE);
                        }
                    }

                }
            });
        }
    }

}
