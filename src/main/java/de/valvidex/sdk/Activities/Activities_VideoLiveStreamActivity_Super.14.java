package de.valvidex.sdk.Activities;

import core.BaseActivity;
import core.CameraPreviewController;
import callbacks.Action;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import http.ApiClientFactory;
import app.http.ApiError;
import http.ApiService;
import http.HttpClient;
import app.http.ResultCallback;
import app.insets.InsetsHelper;
import selection.SelectionDialog;
import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.SdkEventListener;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.models.Models_EmptyJson;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.LogLevel;
import de.valvidex.sdk.util.SdkLogger;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.ErrorFormatter;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.ScreenRouter;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.views.ExplanationView;
import java.io.File;
import java.util.ArrayList;

import retrofit2.Response;

public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SelectionDialog.Listener {
    public Context context;
    public String sessionUrl;
    public LottieAnimationView loadingAnimation;
    public TextView skipText, agentStatusText;
    public TextView counterText;
    public TextView timerText;
    public LottieAnimationView faceAnimation;
    public TextView errorView;
    public TextView agentTextLabel;
    public LottieAnimationView successAnimation;
    public boolean isAgentMode = false;
    public View abortContainer;
    CameraPreviewController identService;
    public ProgressBar progressBar;
    public ConstraintLayout constraintContainer;
    public TextView agentNameText2, cancelLabel, agentInfoText;
    public LinearLayout nfcLayout, footerContainer, agentLayout2;
    LinearLayout buttonContainer, agentLayout4;
    public Button backButton2, callbackButton;
    public ServiceConnection serviceConnection;
    private RelativeLayout agentLayout;
    private RelativeLayout bannerLayout, chatPanelLayout;
    private ImageView backImage, logoImage2;
    private View blurView;
    private Button laterButton;
    private ExplanationView explanationView;
    private CompletionHelper completionHandler;
    Context activityContext;
    int retryCount = 0;
    public boolean isDestroyed = false;
    File faceFile;
    private EditText emailInput, emailInput2;
    private final ArrayList pendingItems2;
    protected boolean contractRefreshed;
    private boolean eSignInitialized;

    public void openNotifyViaPushPanel() {

        if (SdkConfig.isDebugOverlay) {
            agentLayout.setVisibility(View.VISIBLE);
        }

        AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "Open notification input panel");

        // The input field is cleared and hidden before the button listener is attached. The
        // listener gets this same field, so a request starts from an empty value.
        explanationView.getNotifyViaPushView().setPanelState(false, false, true);

        // The waiting-list text arrives through a callback and fills in the panel details when it
        // returns.
        identService.fetchText("js.waitingList.enforced", waitingList -> setNotifyPushDetails(waitingList));

        EditText waitScreenEditText = explanationView.getNotifyViaPushView().getWaitScreenEditText();
        waitScreenEditText.setText("");
        waitScreenEditText.setVisibility(View.INVISIBLE);

        skipText.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);

        explanationView.getNotifyViaPushView().setWaitScreenSmsNotifyButtonOnClickListener(view -> requestWaitingToken(waitScreenEditText, view));

    }

    public void showWaitingScreen() {
        // The session is marked finished before the progress bar shows. The waiting check is
        // deferred until identService reports it is ready.
        markSessionFinished();
        progressBar.setVisibility(View.VISIBLE);
        Action waitingTask = () -> startWaitingCheck();
        identService.runWhenReady(waitingTask);
    }


    protected void onPushPanelClosed() {
        AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "Push notification panel closed.");

        explanationView.setNotifyViaPushViewVisibility(false);
        explanationView.setDividerTopVisibility(true);
    }

    public void showNotifySuccessPanel() {
        AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "Open notification success panel");
        SdkLogger.log(getApplicationContext(), "Open notification success panel", LogLevel.INFO.getValue());

        View explanationBanner = findViewById(ViewIds.banner_clickCount);
        explanationBanner.setVisibility(View.GONE);

        View viewById = findViewById(ViewIds.blur);
        viewById.setVisibility(View.GONE);

        if (SdkConfig.isNetworkSlow && !SdkConfig.sanctionsCleared) {
            explanationBanner.setVisibility(View.GONE);
        }

        View bannerScreen = findViewById(ViewIds.bottomSheet_bannerScreen);
        InsetsHelper.instance.applyInsets(bannerScreen);
        bannerScreen.setVisibility(View.VISIBLE);

        TextView banner = findViewById(ViewIds.textView_bannerScreen);
        String bannerMessageKey = "js.mobile.waitinglist.success.sms.message";
        // The local default text shows at once. It is replaced when fetchText returns the text for
        // the key picked by isPhotoTaken.
        banner.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), bannerMessageKey, SdkStrings.waitingListSuccessSmsMessage));

        String sessionKey = SdkConfig.isPhotoTaken ? "js.waitingList.enforcedEnrolled" : "js.waitingList.enforcedSuccess";
        identService.fetchText(sessionKey, message -> banner.setText(message));

        Button mCloseButton = findViewById(ViewIds.button_bannerScreen);
        mCloseButton.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.back.to.start", SdkStrings.backToStart));
        mCloseButton.setOnClickListener(this::onNextClicked);
    }

    protected void closeNotifyInputPanel() {
        // The forced waiting list flag is cleared before the views switch back to the waiting
        // content.
        IDnowSDK.setForcedWaitingList(false);

        AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "Close notification input panel");
        SdkLogger.log(getApplicationContext(), "Close notification input pane;", LogLevel.INFO.getValue());

        View waitingContent = findViewById(ViewIds.waitingContent);
        waitingContent.setVisibility(View.VISIBLE);

        View notifyInputPanel = findViewById(ViewIds.notifyInputPanel);
        notifyInputPanel.setVisibility(View.GONE);
    }

    public void showErrorScreen(Boolean showBack) {
        // The cast means a subclass must implement SdkEventListener, or this call throws
        // ClassCastException.
        ScreenRouter.openErrorScreen((SdkEventListener) this, context, showBack);

    }

    public void cancelPendingRequests() {
        // This cancels every request on the shared HttpClient, not only those started by this
        // activity.
        HttpClient.getInstance().cancelAll();
    }


    public void finishWithResult2(int result) {
        // isDestroyed is set before anything else, so code that checks it sees the activity as
        // ending while the result is still being delivered.
        isDestroyed = true;
        IDnowSDK.RETRY_RESULT_CODE = 3;
        Intent intent = buildResultIntent(result);
        // With upload enabled, the result is not delivered here. It is delivered only in the
        // branch below, or by finishIdentification.
        if (!SdkConfig.uploadEnabled) {
            IDnowSDK.getInstance().deliverResult(result, intent);
            setResult(result, intent);
        }

        cancelPendingRequests();

        // When the SDK shows no error/success screen itself, it returns straight to the callback
        // activity. Unless the entry activity is overridden, that is always
        // Activities_EntryActivity.
        if (!IDnowSDK.getShowErrorSuccessScreen(this)) {
            if (!IDnowSDK.getOverrideEntryActivity())
                SdkConfig.callbackClass = Activities_EntryActivity.class;

            final Class<?> target = SdkConfig.callbackClass;
            Intent callbackIntent = new Intent(this, target);
            callbackIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            IDnowSDK.updateResultCode(result);
            IDnowSDK.getInstance().deliverResult(result, getIntent());
            setResult(result, getIntent());

            ActivityNavigator.closeActivities(activityContext);

            // The task is finished before the callback activity starts. The new activity is
            // launched with SINGLE_TOP and CLEAR_TOP, so an existing instance is reused rather
            // than stacked.
            finishAndRemoveTask();

            if ((!SdkConfig.isLivenessPassed || IDnowSDK.getOverrideEntryActivity()) && IDnowSDK.isShowVideoOverviewCheck(this)) {
                startActivity(callbackIntent);
            }
            // The liveness flag is read once, in the check above, and then reset so the next
            // session starts without it.
            SdkConfig.isLivenessPassed = false;
        } else {
            finishIdentification(result);
            IDnowSDK.updateResultCode(result);

        }
    }

    public void updateStateView(final int state) {

        // Callers may be on any thread; all view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A state equal to the last stored one changes no views, and neither does state 4
                // arriving while the stored value is 5. Either way retryCount takes the new state,
                // so only a real change redraws the views.
                if ((state != retryCount && (state != 4 || retryCount != 5))) {
                    if (state == 4 && !SdkConfig.skipIntro) {
                        if (SdkConfig.isCameraOpen) {
                            if (SdkConfig.isPreviewing) {
                                showContactInput(Boolean.TRUE);
                            } else {
                                if (SdkConfig.isDebugOverlay) {
                                    stopRecorders();
                                }
                                getAgentView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                            }
                            getExplanationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);

                            getPreviewView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                            removeChatButton(false);
                        } else {
                            getCompleteIdentificationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                            removeChatButton(true);
                            getExplanationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                        }

                    } else if (state == 5 && (!SdkConfig.skipIntro || !SdkConfig.isCameraOpen)) {
                        getCompleteIdentificationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                        getPreviewView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                        getExplanationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                        removeChatButton(true);

                    } else {
                        getCompleteIdentificationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                        getAgentView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);


                        getExplanationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                        getPreviewView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                        removeChatButton(true);
                    }
                    retryCount = state;
                } else {
                    retryCount = state;
                }
            }
        });
    }

    public void setTintedDrawable(ImageView imageView, boolean isActive, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);

        // The inactive case clears the filter so the drawable does not keep an earlier tint.
        if (isActive) {
            drawable.setColorFilter(getResources().getColor(ColorRes.activeTint), PorterDuff.Mode.SRC_IN);
        } else {
            drawable.clearColorFilter();
            drawable.setColorFilter(null);
        }

        imageView.setImageDrawable(drawable);
    }

    public void requestTransactionStatus() {
        String server = SdkConfig.server.getApiHost(IDnowSDK.getTransactionToken());

        ApiService apiService = ApiClientFactory.getInstance().createService(server, IDnowSDK.getInstance().getAppContext());

        ResultCallback result = new ResultCallback() {
            @Override
            public void handleError(ApiError error) {
                progressBar.setVisibility(View.INVISIBLE);


                String errorMessage = ErrorFormatter.getErrorKey(error);

                SdkLogger.log(Activities_VideoLiveStreamActivity_Super.this.context, "error : " + errorMessage, LogLevel.ERROR.getValue());


                // An empty error key is passed on as it is. Only a non-empty key is turned into a
                // message.
                if (!errorMessage.equals("")) {
                    errorMessage = ErrorFormatter.getMessage(errorMessage);
                }

                // A null error or a missing status gives code 0 with the first boolean true. A
                // response with a status gives code 500 with the first boolean false.
                if (error == null || error.getStatus() == null) {
                    ViewUtils.showErrorDialog(Activities_VideoLiveStreamActivity_Super.this.context, 0, true, null, errorMessage, false, false, "");
                } else {
                    ViewUtils.showErrorDialog(Activities_VideoLiveStreamActivity_Super.this.context, 500, false, null, errorMessage, true, false, "");
                }


            }


            @Override
            public void handleSuccess(Object body, Response response) {
                onEmptyResponse((Models_EmptyJson) body, response);
            }

            public void onEmptyResponse(Models_EmptyJson models_EmptyJson, Response response) {
                startConsentPresenter();
            }
        };


        apiService.sendTransactionRequest(new Models_EmptyJson(), IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), null)
                .enqueue(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 5 and 7 restart identification with the same transaction token and differ
        // only in the liveness flag they set first. A failed restart is only logged, and the
        // result is still delivered.
        if (resultCode == 3) {
            markSigningStarted(3);
        } else if (resultCode == 5) {
            SdkConfig.isLivenessPassed = true;
            try {
                IDnowSDK.getInstance().start(IDnowSDK.getTransactionToken());
            } catch (Exception e) {
                AppLogger.error("IDNOW_Activities_VideoLiveStreamActivity_Super", "Start identification failed", e);
            }
            setResult(resultCode);
            IDnowSDK.getInstance().deliverResult(resultCode, getIntent());
            finishAndRemoveTask();
        } else if (resultCode == 7) {
            SdkConfig.isLivenessPassed = false;
            try {
                IDnowSDK.getInstance().start(IDnowSDK.getTransactionToken());
            } catch (Exception e) {
                AppLogger.error("IDNOW_Activities_VideoLiveStreamActivity_Super", "Start identification failed", e);
            }
            setResult(resultCode);
            IDnowSDK.getInstance().deliverResult(resultCode, getIntent());
            finishAndRemoveTask();

        } else {


            // Any other result code goes back to the callback activity, as finishWithResult2 does
            // but without the video overview check.
            if (!IDnowSDK.getOverrideEntryActivity())
                SdkConfig.callbackClass = Activities_EntryActivity.class;

            final Class<?> target = SdkConfig.callbackClass;
            Intent callbackIntent = new Intent(this, target);
            callbackIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            IDnowSDK.updateResultCode(resultCode);
            IDnowSDK.getInstance().deliverResult(resultCode, getIntent());
            setResult(resultCode, getIntent());


            finishAndRemoveTask();
            if (!SdkConfig.isLivenessPassed || IDnowSDK.getOverrideEntryActivity()) {
                startActivity(callbackIntent);

            }
        }
    }

    @Override
    public void onBackPressed() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (chatPanelLayout != null && chatPanelLayout.getVisibility() == View.VISIBLE) {
            showBackPanelOnly();

        } else if (blurView.getVisibility() == View.VISIBLE) {
            closeNotifyInputPanel();
        } else if (retryCount == 5) {
            IDnowSDK.RETRY_RESULT_CODE = 2;
            SdkConfig.showHints = false;
            cancelPendingRequests();
            showErrorScreen(Boolean.TRUE);
        } else if (SdkConfig.isFinished && SdkConfig.sanctionsCleared && abortContainer.getVisibility() != View.VISIBLE) {

            if (SdkConfig.isPreviewing) {
                agentLayout2.setVisibility(View.GONE);
            } else if (SdkConfig.isMirrored) {
                constraintContainer.setVisibility(View.GONE);
            }

            setupAbortView();

            if (abortContainer != null)
                abortContainer.setVisibility(View.VISIBLE);
        } else if (abortContainer.getVisibility() != View.VISIBLE) {
            ViewUtils.showAbortDialog(context, false);
        }
        // The audio mode is reset and hasNetwork is cleared on every back press, whichever branch
        // ran.
        audioManager.setMode(AudioManager.MODE_NORMAL);

        SdkConfig.hasNetwork = false;


    }

    @Override
    public void onClick(View v) {


    }
}
