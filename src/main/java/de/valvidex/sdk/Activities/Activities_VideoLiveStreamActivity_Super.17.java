package de.valvidex.sdk.Activities;

import showCaptureStep.BaseActivity;
import showCaptureStep.CameraPreviewController;
import callbacks.UploadCallback;
import callbacks.CustomerCallback;
import app.ui.SuggestionAdapter;
import app.http.ApiError;
import network.ApiService;
import network.HttpClient;
import app.http.ResultCallback;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.SdkEventListener;
import de.valvidex.sdk.models.Models_Customer;
import de.valvidex.sdk.models.Models_Email;
import de.valvidex.sdk.models.Models_MobileNumber;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.ErrorFormatter;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.SdkLogger;
import de.valvidex.sdk.util.LogLevel2;
import de.valvidex.sdk.views.ESignatureOverlayView;
import java.util.ArrayList;

import retrofit2.Response;

public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

    private static final String TAG = "IDNOW_Activities_VideoLiveStreamActivity_Super";
    public boolean isActive = false;
    CameraPreviewController identService;
    UploadCallback documentCallback;
    public Context context;
    public String sessionToken;
    Context activityContext;
    private long startTime = 0;
    private boolean autoStart = false;
    private int step = 1;
    public byte[] imageBytes;
    public TextView timerText, errorText, agentNameText2, countdownText2, pushNotifyLinkText, counterText2, bodyText;
    public ProgressBar progressBar;
    public LottieAnimationView loadingAnimation2, checkmarkAnimation, successAnimation, faceStatusAnimation, cameraAnimation;
    private EditText emailField;
    private EditText emailInput2;
    public LinearLayout backPanel, contentLayout2;
    public WebView contractWebView;
    public Boolean connectionAllowed;
    Button confirmButton;
    LinearLayout buttonLayout2;
    private ImageView closeImage2, backImage;
    public RelativeLayout bottomLayout,  chatLayout, documentLayout;
    private RelativeLayout bannerLayout, backPanel2;
    private boolean captureActive;
    public TextView agentInfoText, phoneHintText, emailHintText;
    private TextView hintText;
    public ConstraintLayout constraintContainer;
    public ServiceConnection serviceConnection;
    private Boolean emailFlag;
    private ESignatureOverlayView signatureOverlay;
    private EditText emailInput;
    private View bottomDivider;
    private int currentIndex;
    private final ArrayList pendingItems2;

    public void sendIdentCode() {

        String NewhttpUrl = SdkConfig.server.getApiHost(IDnowSDK.getTransactionToken());
        ApiService client = HttpClient.getInstance().createService(NewhttpUrl, IDnowSDK.getInstance().getAppContext());

        ResultCallback callback = new ResultCallback() {
            @Override
            public void handleError(ApiError error)
            {
                AppLogger.log(TAG, "http sendIdentCode REST Call was failed");

                // The submit button is enabled again on both failure and success, so the user can
                // retry after an error.
                getSubmitButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(true);
                String formattedErrorString = ErrorFormatter.formatError(error);

                String code = ErrorFormatter.extractCode(formattedErrorString);

                String errorMessage = formattedErrorString;


                SdkLogger.log(getApplicationContext(), "error : "+errorMessage, LogLevel2.ERROR.getValue());
                SdkLogger.log(getApplicationContext(), "error : "+errorMessage, LogLevel2.INFO.getValue());
                // An empty formatted error is shown as it is. Any other text is passed through
                // humanize first.
                if (!formattedErrorString.equals("")){
                    errorMessage = ErrorFormatter.humanize(formattedErrorString);
                }

                // A dialog appears only while isActive is set. With no status, code 0 is passed,
                // and the last argument is true when streaming is not active.
                if(error != null && error.getStatus() != null && isActive){
                    ViewUtils.showErrorDialog(context, error.getStatus().getCode(), false, errorMessage, code, !isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this));
                } else if(isActive){
                    ViewUtils.showErrorDialog(context, 0, false, errorMessage, code, !isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this));
                }
                getProgressView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                // The camera view comes back only when not previewing, so a preview screen is not
                // covered after a failure.
                if(!SdkConfig.isPreviewing) {
                    getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                }
                refreshInputState(Activities_VideoLiveStreamActivity_Super.this);
                phoneHintText.setVisibility(View.GONE);
                emailHintText.setVisibility(View.GONE);
            }

            @Override
            public void handleSuccess(Object object, Response response) {

                getSubmitButton(Activities_VideoLiveStreamActivity_Super.this).setEnabled(true);
                AppLogger.log(TAG, "http sendIdentCode REST Call was successful : "+object.toString()+" "+response.isSuccessful());

                // While audio is being recorded, a successful send also navigates back.
                if (SdkConfig.isRecordingAudio) ActivityNavigator.navigateBack(this);

                // A preview that has not skipped the intro moves on to agent verification. Every
                // other case returns to the camera view.
                if (SdkConfig.isPreviewing && !SdkConfig.skipIntro) {
                    AppLogger.log(TAG, "http to enter setEnterCodeScreenVisible");
                    showAgentVerification();
                }else{
                    if (cameraAnimation != null) cameraAnimation.setVisibility(View.GONE);
                    getProgressView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                    getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                    refreshInputState(Activities_VideoLiveStreamActivity_Super.this);
                    phoneHintText.setVisibility(View.GONE);
                }
            }
        };

        // Decide whether the code goes out by email or by SMS
        if(SdkConfig.hasPendingPoll && !SdkConfig.isLocked){
            AppLogger.log(TAG, "http send code by email");
            // captureActive records the channel chosen: true after an email request, false after
            // an SMS request from the tag branch.
            captureActive = true;
            client.sendEmailCode(new Models_Email(SdkConfig.uploadToken), IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken()).enqueue(callback);
            return;
        }

        if(SdkConfig.hasPendingPoll && SdkConfig.isLocked){
            // The tag on closeImage2 must hold a Boolean; a missing tag or one of another type
            // makes this cast throw before any code is sent.
            boolean isPhone = (boolean)closeImage2.getTag();
            // While previewing, the code always goes by SMS whatever the tag says, and
            // captureActive keeps its earlier value.
            if(SdkConfig.isPreviewing){
                AppLogger.log(TAG, "http send code by phone");
                client.sendSmsCode(new Models_MobileNumber(SdkConfig.stepTag), IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken()).enqueue(callback);
            }else{
                if(isPhone){
                    AppLogger.log(TAG, "http send code by phone");
                    captureActive = false;
                    client.sendSmsCode(new Models_MobileNumber(SdkConfig.stepTag), IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken()).enqueue(callback);
                } else {
                    AppLogger.log(TAG, "http send code by email");
                    captureActive = true;
                    client.sendEmailCode(new Models_Email(SdkConfig.uploadToken), IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken()).enqueue(callback);
                }
            }

            return;
        } else {
            AppLogger.log(TAG, "http send code by phone");
            client.sendSmsCode(new Models_MobileNumber(SdkConfig.stepTag), IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken()).enqueue(callback);
        }
    }


    public void showStep(String entry){

        // Step 1 acts only while the contract view is GONE. If it is already visible, control
        // falls to the last branch and step is advanced instead.
        if(step == 1 && signatureOverlay.getSignContractView().getVisibility() == View.GONE ){
            signatureOverlay.setContentViewVisible(true);
            signatureOverlay.getSignContractView().setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            signatureOverlay.setShowContractTextViewVisible(true);
            signatureOverlay.setBufferViewVisible(true);
            signatureOverlay.reset();
            signatureOverlay.getButtonNext().setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.sign.contract", SdkStrings.CONTRACT_TEXT_ID));

            signatureOverlay.setAutoStart(autoStart);

        }else if(step == 2){

            signatureOverlay.setButtonViewVisible(true);
            signatureOverlay.reset();
            signatureOverlay.setContentViewVisible(true);
            contractWebView.setVisibility(View.VISIBLE);
            documentLayout.setVisibility(View.INVISIBLE);
            if (!SdkConfig.isCancelled){
                signatureOverlay.setShowContractTextViewVisible(true);
                signatureOverlay.setBufferViewVisible(true);
            }
            // With mic permission on a flow that is neither completed nor initialized, the
            // contract text and buffer are hidden again and a page is loaded for the entry.
            if(SdkConfig.hasMicPermission && !SdkConfig.isCompleted && !SdkConfig.isInitialized) {
                signatureOverlay.setShowContractTextViewVisible(false);
                signatureOverlay.setBufferViewVisible(false);
                // Entries are matched exactly and case-sensitively. Any other value loads no page.
                if (entry.equals("REGISTER")) {
                    ViewUtils.loadPage(context, "REGISTER", null, contractWebView);
                } else if (entry.equals("LOGIN")) {
                    ViewUtils.loadPage(context, "LOGIN", null, contractWebView);
                } else if (entry.equals("PASSWORD")) {
                    ViewUtils.loadPage(context, "PASSWORD", null, contractWebView);
                } else if (entry.equals("UPDATE")) {
                    ViewUtils.loadPage(context, "UPDATE", null, contractWebView);
                }
            }

        }else{
            // Any step other than 1 or 2 moves the counter forward and rebuilds the layout; it
            // does not show the overlay.
            step += 1;
            refreshLayout();
        }


        // The chat panel is shown after any step when chat is enabled and no preview is running.
        if(IDnowSDK.enableChat && backPanel2 != null && !SdkConfig.isPreviewing) {
            backPanel2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The step parameter here is the capture step; it hides the step field used by showStep.
     */
    public void sendBytes(byte[] bytes, CaptureTypes.CaptureStep step) {
        identService.upload(activityContext, this, bytes, step, documentCallback);
    }

    public void startUploadProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // The session is marked finished before continueAfterUpload is queued on identService.
        markSessionFinished();
        identService.whenReady(this::continueAfterUpload);
    }

    protected abstract void onCallReady();

    public class ImageUploadTask extends AsyncTask<String, Void, String> {
        protected String uploadInBackground(String... strings){
            // The result is always "executed" once uploadImage returns; it says nothing about
            // whether the upload worked.
            identService.uploadImage(imageBytes, sessionToken, this::resetUploadFlag);
            return "executed";
        }

        /**
         * The pending-confirm flag is cleared only through this callback from uploadImage.
         */
        private void resetUploadFlag() {
            setPendingConfirm(Activities_VideoLiveStreamActivity_Super.this, false);
        }

        @Override
        protected String doInBackground(String... strings) {
            return uploadInBackground(strings);
        }

        @Override
        protected void onPreExecute() { AppLogger.log(TAG, "started upload"); }

        protected void onUploadFinished(String result) {
            AppLogger.log(TAG, "finished upload");
        }

        /**
         * AsyncTask runs onPostExecute on the UI thread, so onUploadFinished may touch views.
         */
        @Override
        protected void onPostExecute(String result) {
            onUploadFinished(result);
        }
    }

    public void onOverlayHidden() {}


    public void checkCustomerStatus(SdkEventListener eventListener, Context context2, boolean isStartVideo) {

        CustomerCallback customerCallbacks = new CustomerCallback() {
            @Override
            public void onSuccess(Models_Customer customer) {
                // The push-notification panel is checked only when no face has been detected and
                // no photo taken.
                if(!SdkConfig.isFaceDetected && !SdkConfig.isPhotoTaken) {
                    checkPushNotificationPanel();
                }
                // Only a request in status REQUESTED_CHAT changes the screen; any other status, or
                // no request, leaves it as it is.
                if (customer.getRequest() != null && "REQUESTED_CHAT".equals(customer.getRequest().getStatus())) {
                    if (customer.isPreEstablishVideoConnection()) {
                        // The waiting screen needs a selectedIndex of 0 or more that is no larger
                        // than getLayoutResource(). Otherwise the call starts at once.
                        if (getLayoutResource() >= SdkConfig.selectedIndex && SdkConfig.selectedIndex > -1) {
                            showWaitingScreen();
                        } else {
                            onCallReady();
                        }

                    } else {
                        initLayout();
                    }

                }
            }

            @Override
            public void onError(Models_Customer customer) {
                // On error the returned customer is still applied to this activity.
                applyCustomer(Activities_VideoLiveStreamActivity_Super.this, customer);
            }
        };

        identService.fetchCustomer(eventListener, context2, isStartVideo, customerCallbacks);
    }

}
