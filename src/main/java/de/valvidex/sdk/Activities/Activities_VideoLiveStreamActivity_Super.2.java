package de.valvidex.sdk.Activities;

import base.BaseActivity;
import base.CameraPreviewController;
import session.SessionListener;
import session.SessionManager;
import imaging.ImageUtils;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.PanelToggleListener;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.SecureWebViewClient;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.views.ExplanationView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import util.lazy.UnitSingleton;
import panel.ControlPanel;
import capture.CameraCallbacks;
import capture.CaptureError;

/**
 * Shared base for the live video ident screen. It holds the views and state for photo capture, the
 * waiting queue, the contract web views and reuse of earlier pictures. It is abstract, so only
 * subclasses are instantiated.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity
        implements VideoStreamCallbacks, View.OnClickListener,
        ControlPanel.Listener {

    public LottieAnimationView documentAnimation;
    public TextView agentNameText2;
    public LottieAnimationView backHandAnimation;
    public LottieAnimationView faceAnimation;
    public Context context;
    EditText codeInput;
    public LottieAnimationView animationView;
    public LottieAnimationView frontStatusAnimation;
    public LottieAnimationView faceStatusAnimation;
    public LottieAnimationView loadingAnimation;
    public byte[] imageBytes;
    public WebView contractWebView;
    Button confirmButton;
    public LottieAnimationView waitingAnimation;
    public TextView countdownText;
    public WebView secondOpenTrustWebView;
    Button cancelButton2;
    public TextView checkingFrontLabel;
    public CountDownTimer countdownTimer;
    private ArrayList allSignatureViews;
    private CameraCallbacks.ImageCaptureCallback cameraCallback;
    public TextView agentStatusText;
    public TextView bottomLabelText;
    public ImageView logoImage;
    public TextView bannerText;
    public TextView agentLabel;
    public RelativeLayout overlayLayout;
    public FrameLayout cameraFrame;
    public LinearLayout actionBarLayout;
    public FrameLayout contentFrame;
    CameraPreviewController identService;
    public EditText inputField;
    public TextView ageText;
    SessionListener waitingRequestListener;
    public RecyclerView chatMessageList;
    private Notification.Builder notificationBuilder;
    SharedPreferences preferences;
    private TextView errorTitleText;
    SharedPreferences.Editor prefsEditor;
    public LinearLayout faceLayout;
    SessionManager smsRequestCallback;
    private ExplanationView explanationView;
    private LinearLayout mainPanelLayout;
    public LinearLayout agentLayout2;
    private RelativeLayout chatPanelLayout;
    private RelativeLayout backPanel2;
    private ImageView logoImage2;
    TextView codeLabel;
    private ImageView avatarImage;
    TextView cancelText;
    Button nextButton2;
    public LinearLayout actionLayout;
    private RelativeLayout accountLayout3;
    private LinearLayout bottomLayout4;
    private RelativeLayout bannerLayout;
    public Button backButton2;
    private ImageView backImage;
    public TextView counterView;
    private ImageView closeImage2;
    public TextView skipText;
    public LottieAnimationView cameraAnimation;
    public TextView dateText;
    public TextView minutesText;
    public TextView agentTextLabel;
    public TextView countdownText2;
    public boolean isActive = false;
    private long startTime = 0L;
    public boolean isAgentMode = false;
    /**
     * The waiting poller keeps rescheduling only while isActive is true and retryCount is 0.
     */
    int retryCount = 0;
    public long elapsedMillis = 0L;
    private Boolean emailFlag;
    private boolean captureActive;
    private int chatScrollPosition;
    public String callbackUrl;
    File backFile;
    File faceFile;
    public boolean isConfirmed;
    public boolean isAlternateLayout;
    public long timeoutMillis;

    private void requestWaitingToken(EditText code, View v) {
        // Both values go into the private "waiting" preferences before the request is sent, so
        // they are stored even if the request fails. Each apply() is a separate asynchronous
        // write.
        preferences = getApplicationContext().getSharedPreferences("waiting", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        SdkConfig.isSmsSent = true;
        SdkConfig.smsText = IDnowSDK.getTransactionToken();
        prefsEditor.putBoolean("receiveWaiting", SdkConfig.isSmsSent).apply();
        prefsEditor.putString("receiveToken", SdkConfig.smsText).apply();
        // The typed text is stored as stepTag on both paths, but only the SMS request sends it.
        SdkConfig.stepTag = code.getText().toString();
        // currentStepName must be non-null here. Any value other than "SMS" registers for a
        // notification instead.
        if (SdkConfig.currentStepName.equals(("SMS"))) {
            identService.sendWaitingSms(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), SdkConfig.stepTag, null, smsRequestCallback);
        } else {
            identService.registerWaitingNotification(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), waitingRequestListener);
        }
    }

    static void setPendingConfirm(Activities_VideoLiveStreamActivity_Super mainActivity, Boolean b) {
        mainActivity.emailFlag = b;
    }

    private void attachWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "command it's here :" + request.getUrl().toString());

                // Links from the contract page open in the second web view
                contractWebView.setVisibility(View.GONE);
                secondOpenTrustWebView.setVisibility(View.VISIBLE);
                // A new SecureWebViewClient is installed on each intercepted link.
                secondOpenTrustWebView.setWebViewClient(new SecureWebViewClient(context));
                secondOpenTrustWebView.getSettings().setJavaScriptEnabled(true);
                secondOpenTrustWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // With no cache and the cache cleared, every link loads fresh from the network.
                secondOpenTrustWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                secondOpenTrustWebView.clearCache(true);
                secondOpenTrustWebView.loadUrl(request.getUrl().toString());

                return false;
            }
        });
    }

    private void onPanelTapped(View v) {
        exitToEntry();
    }

    static void setStartTime(Activities_VideoLiveStreamActivity_Super mainActivity, long time) {
        mainActivity.startTime = time;
    }

    // Polls the customer status every 10 seconds while waiting
    private void startWaitingPoller() {
        // new Handler() binds to the looper of the calling thread, so this must be called from a
        // thread that has one, normally the UI thread. Each call starts its own independent
        // polling chain.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                checkCustomerStatus(null, null, false);
                // The chain stops for good once isActive is false or retryCount is non-zero when a
                // run finishes. Changing them back later does not restart it.
                if (isActive && retryCount == 0) {
                    handler.postDelayed(this, 10000);
                }
            }
        });
    }

    /**
     * Done on the keyboard presses confirm only if it is enabled. The action is consumed either
     * way, so the default IME handling never runs.
     */
    private boolean onEditorAction2(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (confirmButton.isEnabled()) {
                confirmButton.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * All four flags are switched together, so a disabled field cannot be focused by tap or opened
     * by long press.
     */
    private void setInputEnabled(boolean enable) {
        codeInput.setFocusable(enable);
        codeInput.setFocusableInTouchMode(enable);
        codeInput.setClickable(enable);
        codeInput.setLongClickable(enable);
    }

    static void setNotificationBuilder(Activities_VideoLiveStreamActivity_Super mainActivity, Notification.Builder builder) {
        mainActivity.notificationBuilder = builder;
    }

    private void showBackPanelOnly() {
        chatPanelLayout.setVisibility(View.GONE);
        // The chat panel is always hidden. The back panel appears only if it exists and no preview
        // is running.
        if (backPanel2 != null && !SdkConfig.isPreviewing) {
            backPanel2.setVisibility(View.VISIBLE);
        }
    }

    private void onConfirmClicked(View v) {
        showContactInput(true);
    }

    static void setCaptureActive(Activities_VideoLiveStreamActivity_Super mainActivity, boolean active) {
        mainActivity.captureActive = active;
    }

    private void hideMainPanel() {
        mainPanelLayout.setVisibility(View.GONE);
        onOverlayHidden();
    }

    private void onStartClicked(View v) {
        runOnUiThread(new StartClickRunnable(this));
    }

    static void setCurrentStep(Activities_VideoLiveStreamActivity_Super mainActivity, int step) {
        mainActivity.chatScrollPosition = step;
    }

    /**
     * The Done action is consumed after hiding the keyboard and dropping focus. Other actions keep
     * their default handling.
     */
    private boolean onDoneEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ActivityNavigator.hideKeyboard(Activities_VideoLiveStreamActivity_Super.this, v);
            v.clearFocus();
            return true;
        }
        return false;
    }

    /**
     * The image tags hold each toggle's Boolean state, and each layout's tag holds its indicator
     * image. Each layout's listener is given the other layout.
     */
    private void setupToggleButtons() {
        backImage.setTag(true);
        closeImage2.setTag(false);

        ViewUtils.setToggleState(backImage, true);
        ViewUtils.setToggleState(closeImage2, false);

        bannerLayout.setOnClickListener(new PanelToggleListener(accountLayout3));
        accountLayout3.setOnClickListener(new PanelToggleListener(bannerLayout));
        bannerLayout.setTag(backImage);
        accountLayout3.setTag(closeImage2);
    }

    static void showErrorMessage(Activities_VideoLiveStreamActivity_Super mainActivity, String msg) {
        mainActivity.setCodeText(msg);
    }

    private void onCaptureRequested(CaptureTypes.CaptureStep sideToSet, View v) {
        SdkConfig.currentPhotoSide = sideToSet;
        confirmCaptureStep();
    }

    private void createCaptureCallback(final CaptureTypes.CaptureStep step) {
        cameraCallback = new CameraCallbacks.ImageCaptureCallback() {
            @Override
            public void onImageCaptured(androidx.camera.core.f_2 image) {
                super.onImageCaptured(image);
                try {
                    int rotation = image.o0().d();
                    Bitmap processedBitmap = ImageUtils.instance.toRotatedBitmap(image.w0(), rotation);

                    // Only face and facefrontside are mirrored. The mirrored bitmap is both
                    // displayed and saved.
                    if (step == CaptureTypes.CaptureStep.face || step == CaptureTypes.CaptureStep.facefrontside) {
                        processedBitmap = ImageUtils.instance.mirror(processedBitmap);
                    }
                    // The preview size comes from logoImage's measured size, so layout must
                    // already have run.
                    Bitmap resizeBitmap = ImageUtils.instance.scaleToSize(processedBitmap, logoImage.getMeasuredWidth(), logoImage.getMeasuredHeight());
                    logoImage.setImageBitmap(resizeBitmap);

                    File tempParentDir = null;
                    // When the device is rotated, the file goes under getFilesDir(), which
                    // persists until deleted. Otherwise it goes under the cache dir, which the
                    // system may clear.
                    if (SdkConfig.isDeviceRotated) {
                        tempParentDir = new File(getFilesDir(), "IDnow");
                    } else {
                        tempParentDir = new File(getCacheDir(), "IDnow");
                    }
                    // The mkdir result is ignored: it returns false when the folder already
                    // exists, and only one level is created.
                    tempParentDir.mkdir();

                    // Only the latest picture of each capture step is kept
                    File[] files = tempParentDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // This is a substring test on step.toString(). Any file whose name
                            // contains that text is removed, including files of another step whose
                            // name contains it.
                            if (file.getName().contains(step.toString())) {
                                file.delete();
                            }
                        }
                    }

                    // The name is "IDnow" + step + the current millis, e.g. IDnowface123456.jpeg.
                    // The step text in the name is what the deletion loop above matches on.
                    String filename = new File(tempParentDir, "IDnow" + step + System.currentTimeMillis() + ".jpeg").getAbsolutePath();
                    OutputStream out = new FileOutputStream(filename);
                    // The full-size processed bitmap is saved at quality 100, not the resized
                    // preview.
                    processedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    callbackUrl = filename;
                    AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "Path: " + filename);
                } catch (Exception e) {
                    AppLogger.error("IDNOW_Activities_VideoLiveStreamActivity_Super", "Handling taken picture failed", e);
                    // Any failure while rotating, scaling or writing clears callbackUrl, so it
                    // never keeps the path of an earlier capture.
                    callbackUrl = "";
                }
                // Success and failure both end here, so the dialog is closed and the capture view
                // refreshed either way.
                dismissDialog();
                onCaptureFinished(Activities_VideoLiveStreamActivity_Super.this);

            }

            @Override
            public void onCaptureFailed(CaptureError error) {
                super.onCaptureFailed(error);
                AppLogger.error("IDNOW_Activities_VideoLiveStreamActivity_Super", "CameraX capture failed", error);
                callbackUrl = "";
                dismissDialog();
                onCaptureFinished(Activities_VideoLiveStreamActivity_Super.this);

            }
        };
    }

    static void onCaptureFinished(Activities_VideoLiveStreamActivity_Super mainActivity) {
        mainActivity.updateCaptureView();
    }

    /**
     * Re-enables cameraAnimation in the primary colour at full opacity and returns null.
     * Color.parseColor throws if the primary colour string cannot be parsed.
     */
    private UnitSingleton enableSubmitButton() {

        AppLogger.debug("Animation:", "end");
        cameraAnimation.setEnabled(true);
        ViewUtils.tintAnimation(Color.parseColor(getResources().getString(ColorRes.primary)), cameraAnimation, "Primary");
        cameraAnimation.setAlpha(1f);
        return null;
    }

    private void setupWaitingQueueInfo() {
        // Agent mode skips the queue text and never starts the poller.
        if (isAgentMode) {
            return;
        }

        // Both codes -1 or both 0 are read as "not fetched yet". A mixed pair such as -1 and 0
        // falls to the else branch and is shown as real values.
        if ((SdkConfig.lastErrorCode == -1 && SdkConfig.lastStatusCode == -1) ||
                (SdkConfig.lastErrorCode == 0 && SdkConfig.lastStatusCode == 0)) {
            AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "setupWaitingQueueInformation - Showing default waiting position as it seems that the information has not been fetched yet");
            explanationView.setTextViewExplanationContentText(SdkStrings.getString(getApplicationContext(), "js.mobile.connecting", SdkStrings.CONNECTING_DEFAULT));
            // A forced waiting list hides title and content only in the not-fetched case. The
            // title text below is still set and stays hidden.
            if (IDnowSDK.isForcedWaitingList()) {
                explanationView.setExplanationTitleVisibility(View.GONE);
                explanationView.setTextViewExplanationContentVisibility(false);
            }

        } else {
            AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "setupWaitingQueueInformation - Showing values as they are different from 0 and -1");
            explanationView.setTextViewExplanationContentText(ActivityNavigator.getWaitingInfoText(this, SdkConfig.lastStatusCode, SdkConfig.lastErrorCode));

        }
        explanationView.setTextViewExplanationTitleText(SdkStrings.getWaitingTitle(this, 0));
        AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "setupWaitingQueueInformation - starting poller");
        // Outside agent mode the poller always starts, even when the defaults are shown.
        startWaitingPoller();
    }

    static void onWaitingFinished(Activities_VideoLiveStreamActivity_Super mainActivity) {
        mainActivity.stopLiveStream();
    }

    private UnitSingleton enablePrimaryButton() {
        AppLogger.debug("Animation:", "end");
        cameraAnimation.setEnabled(true);
        ViewUtils.tintAnimation(Color.parseColor(getResources().getString(ColorRes.primary)), cameraAnimation, "Primary");
        cameraAnimation.setAlpha(1f);
        return null;
    }

    static void onVideoStopped(Activities_VideoLiveStreamActivity_Super mainActivity) {
        mainActivity.sendChatMessage();
    }

    private void setupConsentTexts() {
        // Each call replaces the list. Index 0 holds the certificate request text and index 1 the
        // data confirmation text.
        allSignatureViews = new ArrayList<>();
        allSignatureViews.add(new SpannableString("\"Ich, ERIKA BEISPIEL, beautrage xxx hiermit, in meinem Namen ein Zertifikat auszustellen, um dieses Dokument zu unterschreiben. Es gelten die AGBs von xxx"));
        allSignatureViews.add(new SpannableString("Hiermit best\u00e4tige ich die Richtigkeit meiner pers\u00f6nlichen Daten, wie diese oben angezeigt werden. Ich erkl\u00e4re mich damit einverstanden, dass diese Daten als Teil des Zertifikates, welches zum Signieren verwendet wird, \u00fcbermittelt werden. Dar\u00fcber hinaus best\u00e4tige ich die Nutzungsbedingungen zum Signierungsprozess gelese zu haben."));
    }

    private UnitSingleton enableActionButton() {
        AppLogger.debug("Animation:", "end");
        cameraAnimation.setEnabled(true);
        ViewUtils.tintAnimation(Color.parseColor(getResources().getString(ColorRes.primary)), cameraAnimation, "Primary");
        cameraAnimation.setAlpha(1f);
        return null;
    }

    // Shows a reused picture and then moves on to the next available one
    private void showCapturedImage(File output, CaptureTypes.CaptureStep step) {
        // Each image is shown 2000 ms after this call. Steps other than idfrontside, idbackside
        // and face do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FileInputStream fileInputStream = null;
                Bitmap bmp = null;
                try {
                    // If the file is missing, the error is logged and bmp stays null.
                    fileInputStream = new FileInputStream(output);
                    bmp = BitmapFactory.decodeStream(fileInputStream);
                } catch (FileNotFoundException e) {
                    AppLogger.error("IDNOW_Activities_VideoLiveStreamActivity_Super", "Show ID failed", e);
                }


                if (step.equals(CaptureTypes.CaptureStep.idfrontside)) {
                    setImageFromBitmap(Activities_VideoLiveStreamActivity_Super.this, bmp, documentAnimation);
                    documentAnimation.v();
                    animationView.setAnimation("static_checkbox_round.json");
                    animationView.v();
                    checkingFrontLabel.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.done", SdkStrings.REUSE_DONE_DEFAULT));
                    // Reuse goes front, then back if backFile exists, otherwise face if faceFile
                    // exists.
                    if (backFile != null) {
                        processCapturedFile(Activities_VideoLiveStreamActivity_Super.this, backFile, CaptureTypes.CaptureStep.idbackside);
                    } else if (faceFile != null) {
                        // In this screen, frontStatusAnimation and agentStatusText report the back
                        // side, as the idbackside branch shows.
                        frontStatusAnimation.setAnimation("static_error.json");
                        frontStatusAnimation.v();
                        agentStatusText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT));
                        processCapturedFile(Activities_VideoLiveStreamActivity_Super.this, faceFile, CaptureTypes.CaptureStep.face);
                        // signatureValid is set only when a front and face picture exist but no
                        // back picture.
                        SdkConfig.signatureValid = Boolean.TRUE;
                    } else {
                        agentStatusText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT));
                        bottomLabelText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT));
                        frontStatusAnimation.setAnimation("static_error.json");
                        frontStatusAnimation.v();
                        faceStatusAnimation.setAnimation("static_error.json");
                        faceStatusAnimation.v();
                        // backButton2 and the banner colour are enabled only at the end of the
                        // chain, when no further file follows.
                        backButton2.setVisibility(View.VISIBLE);
                        bannerText.setTextColor(getResources().getColor(ColorRes.primary));
                    }

                } else if (step.equals(CaptureTypes.CaptureStep.idbackside)) {
                    setImageFromBitmap(Activities_VideoLiveStreamActivity_Super.this, bmp, backHandAnimation);
                    backHandAnimation.v();
                    frontStatusAnimation.setAnimation("static_checkbox_round.json");
                    frontStatusAnimation.v();
                    agentStatusText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.done", SdkStrings.REUSE_DONE_DEFAULT));
                    if (faceFile != null) {
                        processCapturedFile(Activities_VideoLiveStreamActivity_Super.this, faceFile, CaptureTypes.CaptureStep.face);
                    } else {
                        bottomLabelText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT));
                        faceStatusAnimation.setAnimation("static_error.json");
                        faceStatusAnimation.v();
                        backButton2.setVisibility(View.VISIBLE);
                        bannerText.setTextColor(getResources().getColor(ColorRes.primary));
                    }
                } else if (step.equals(CaptureTypes.CaptureStep.face)) {
                    setImageFromBitmap(Activities_VideoLiveStreamActivity_Super.this, bmp, faceAnimation);
                    faceAnimation.v();
                    faceStatusAnimation.setAnimation("static_checkbox_round.json");
                    faceStatusAnimation.v();
                    bottomLabelText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.done", SdkStrings.REUSE_DONE_DEFAULT));
                    backButton2.setVisibility(View.VISIBLE);
                    bannerText.setTextColor(getResources().getColor(ColorRes.primary));
                }
            }
        }, 2000);

    }

    static void applyWebViewClient(Activities_VideoLiveStreamActivity_Super mainActivity, WebView webView) {
        mainActivity.attachWebViewClient(webView);
    }

}
