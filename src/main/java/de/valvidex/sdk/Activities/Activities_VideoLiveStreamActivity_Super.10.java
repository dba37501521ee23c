package de.valvidex.sdk.Activities;

import showCaptureStep.BaseActivity;
import showCaptureStep.CameraPreviewController;

import app.connection.AccountPresenter;
import app.connection.ConnectionHelper;
import app.connection.IceClient;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.Adapters.CustomLinearLayoutManager;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.util.SdkLogger;
import de.valvidex.sdk.util.LogLevel2;
import app.ui.SuggestionAdapter;
import app.http.WebSocketManager;
import java.io.File;
import java.util.ArrayList;

public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener,
        SuggestionAdapter.SelectionListener
{
    public TextView headlineView;
    public TextView agentNameText;
    public TextView contractTextView;
    public Context context;
    public TextView agentInfoText;
    Context activityContext;
    public LottieAnimationView loadingAnimation;
    public byte[] imageBytes;
    public String sessionToken;
    public CountDownTimer countdownTimer;
    public ServiceConnection serviceConnection;
    private TextView agentDesc2Text;
    private EditText emailInput;
    public LinearLayout actionBarLayout;
    private Button loginContinueButton;
    public FrameLayout contentFrame;
    CameraPreviewController identService;
    private Button retryButton;
    public EditText inputField;
    public RecyclerView chatMessageList;
    private SuggestionAdapter chatAdapterHolder;
    public FrameLayout cameraFrame2;
    public LottieAnimationView logoAnimation;
    AccountPresenter accountPresenter;
    IceClient iceClient;
    ConnectionHelper connectionHelper;
    LottieAnimationView checkAnimation;
    TextView codeLabel;
    private ImageView backButton;
    TextView cancelText;
    Button nextButton2;
    LinearLayout contentLayout;
    public LinearLayout optionLayout;
    public LinearLayout actionLayout;
    private RelativeLayout rootLayout;
    public Button confirmButton;
    public RadioGroup choiceGroup;
    public String chatTitle;
    public LottieAnimationView progressAnimation;
    public LottieAnimationView successAnimation;
    private TextView agentDesc3Text;
    public TextView hintText2;
    public TextView retryText;
    public TextView contactText;
    public TextView expiredText;
    private Button continueButton;
    public TextView bodyText;
    public TextView countdownText2;
    public boolean isStarted = false;
    private boolean isActive = false;
    private final ArrayList pendingItems2;
    File backFile;
    public String backFileName;
    public String sessionUrl;
    public String statusMessage;
    public AlertDialog errorDialog;
    public boolean isConfirmed;
    public boolean isAlternateLayout;
    public long timeoutMillis;
    public Runnable backRetryTask;

    /**
     * Counts down from timeoutMillis in one-second ticks. When it runs out, it swaps the action
     * bar and hints for the expired text and sets isAlternateLayout.
     */
    public void startCountdown() {
        final long startTimeInMillis = timeoutMillis;

        countdownTimer = new CountDownTimer(startTimeInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Writing the remaining time back means a later call to startCountdown resumes
                // from it rather than from the full timeout. For example, 60000 ms cancelled after
                // twenty ticks restarts from about 40000 ms. onFinish does not reset it, so the
                // field keeps the last ticked value.
                timeoutMillis = millisUntilFinished; // Update remaining time
                Activities_VideoLiveStreamActivity_Super.this.updateElapsedTime();
            }

            @Override
            public void onFinish() {
                actionBarLayout.setVisibility(View.GONE);
                expiredText.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.GONE);
                hintText2.setVisibility(View.GONE);
                isAlternateLayout = true;
            }
        }.start();
        // Set as soon as the timer starts, before the first tick or finish callback runs.
        isConfirmed = true;
    }

    // Requires at least 8 characters with an upper-case letter, a lower-case letter and a digit.
    public boolean isValidPassword(String password) {
        // A null password throws here. Length counts UTF-16 chars, so "Abcdefg1" passes and
        // "abcdefg1" fails the lower/upper check below.
        boolean isValid = password.length() >= 8;
        // Only ASCII A-Z counts. Because "." does not match line breaks and matches() needs the
        // whole string, any password containing a line break fails every check.
        if (!password.matches("(.*[A-Z].*)")) isValid = false;
        if (!password.matches("(.*[a-z].*)")) isValid = false;
        return password.matches("(.*[0-9].*)") && isValid;
    }

    /**
     * Binds the search and classification views, sets their localized texts with built-in
     * fallbacks, and wires search filtering. Views must be found before the setText calls that
     * follow.
     */
    public void initViews2(){

        ImageView startBtn = findViewById(ViewIds.searchButton);

        this.inputField = findViewById(ViewIds.searchInput);

        chatMessageList = findViewById(ViewIds.documentList);

       this.cameraFrame2 = findViewById(ViewIds.documentFrame);
       this.bodyText = findViewById(ViewIds.notListedText);

       this.contractTextView = findViewById(ViewIds.documentText);
       this.agentNameText = findViewById(ViewIds.idSelectionText);


        chatMessageList.setLayoutManager(new CustomLinearLayoutManager(this));


        this.checkAnimation = findViewById(ViewIds.checkAnimation);
        this.codeLabel = findViewById(ViewIds.codeLabel);

        cancelText = findViewById(ViewIds.cancelText);
        // Next button
        nextButton2 = findViewById(ViewIds.nextButton);

        optionLayout = findViewById(ViewIds.searchLayout);

        this.actionLayout = findViewById(ViewIds.listLayout);

        this.countdownText2 = findViewById(ViewIds.classificationTitle);

        this.logoAnimation = findViewById(ViewIds.logoAnimation);



        this.countdownText2.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.classification.title", SdkStrings.classificationTitle));

        this.agentNameText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.videoidentplus.classification.idselection", SdkStrings.classificationIdSelection));

        this.inputField.setHint(SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.ident.search.text", SdkStrings.searchText));

        this.contractTextView.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.videoidentplus.classification.document", SdkStrings.classificationDocument));

        this.bodyText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.videoidentplus.not.listed", SdkStrings.notListed));

        logoAnimation.setAnimation("static_logo.json");

        // The logo animation is loaded either way, and only its visibility follows the SDK flag.
        if (IDnowSDK.getShowIDnowLogo())
            logoAnimation.setVisibility(View.VISIBLE);
        else
            logoAnimation.setVisibility(View.GONE);

        // Expired documents tint the logo white instead of the secondary-variant colour.
        if (SdkConfig.docExpired){
            ViewUtils.applyColor(Color.WHITE, logoAnimation, "SecondaryVariant");

        } else {
            ViewUtils.applyColor(ColorRes.secondaryVariant, logoAnimation, "SecondaryVariant");

        }


        nextButton2.setOnClickListener(this::onCallCancelled);

        actionLayout.setBackgroundColor(Color.TRANSPARENT);
        optionLayout.setBackground(activityContext.getDrawable(DrawableResources.searchBackground));

        DividerItemDecoration divider = new DividerItemDecoration(
                chatMessageList.getContext(),
                DividerItemDecoration.VERTICAL
        );
        divider.setDrawable(ContextCompat.getDrawable(activityContext, DrawableResources.listDivider));
        chatMessageList.addItemDecoration(divider);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button ignores empty input, while the text watcher below filters on every
                // change, including clearing the field.
                if (inputField.getText().length() != 0)
                {
                    // -1 means the adapter has no selection, so onWaitingFinished runs only when
                    // an item is selected.
                    if (getLiveStreamManager(Activities_VideoLiveStreamActivity_Super.this).getSelectedPosition() != -1)
                        onWaitingFinished(Activities_VideoLiveStreamActivity_Super.this);

                    // Keeps the cursor at the end. Setting the selection does not edit the text,
                    // so the watcher is not re-triggered.
                    inputField.setSelection(inputField.getText().length());
                    getLiveStreamManager(Activities_VideoLiveStreamActivity_Super.this).getFilter().filter(inputField.getText());
                    getLiveStreamManager(Activities_VideoLiveStreamActivity_Super.this).notifyDataSetChanged();

                }
            }
        });


        // The suggestion list stays hidden until the first text change.
        chatMessageList.setVisibility(View.GONE);
        chatAdapterHolder = new SuggestionAdapter(this, (ArrayList) CaptureTypes.getItems(this));
        // activityContext must be assigned before initViews2 runs and must implement
        // SuggestionAdapter.SelectionListener. Otherwise this cast throws, and the getDrawable
        // calls above fail on null.
        chatAdapterHolder.setListener((SuggestionAdapter.SelectionListener) activityContext);
        chatMessageList.setAdapter(chatAdapterHolder);


        bodyText.setOnClickListener(this::showAccountLayout);


        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit, including deleting to empty, shows the list. Nothing in this class
                // hides it again.
                chatMessageList.setVisibility(View.VISIBLE);
                actionLayout.setBackground(activityContext.getDrawable(DrawableResources.searchActiveBackground));


            }

            @Override
            public void afterTextChanged(Editable s) {



                if (getLiveStreamManager(Activities_VideoLiveStreamActivity_Super.this).getSelectedPosition() != -1)
                    onWaitingFinished(Activities_VideoLiveStreamActivity_Super.this);

                inputField.setSelection(inputField.getText().length());
                getLiveStreamManager(Activities_VideoLiveStreamActivity_Super.this).getFilter().filter(s);

                getLiveStreamManager(Activities_VideoLiveStreamActivity_Super.this).notifyDataSetChanged();
            }
        });

        inputField.setOnEditorActionListener((v, actionId, event) -> hideKeyboardOnDone(v, actionId, event));


        cameraFrame2.setVisibility(View.GONE);
        contractTextView.setVisibility(View.GONE);

    }

    public void startWebSocket(boolean autoConnect){

        // The first callback connects only when autoConnect is set and flash is either unsupported
        // or SdkConfig.isCompleted is already true.
        WebSocketManager.getInstance().init(this, () -> {
            if (autoConnect && (!SdkConfig.isFlashSupported || SdkConfig.isCompleted)) {
                    identService.connect(connectionHelper);

            }
        }, () -> runOnUiThread(() -> {

            // The retry task is offered in the dialog only while flash is on. Otherwise no retry
            // action is passed.
            if (SdkConfig.isFlashOn) {
                ViewUtils.showConnectionErrorDialog(Activities_VideoLiveStreamActivity_Super.this, true, backRetryTask);
            } else {
                ViewUtils.showConnectionErrorDialog(Activities_VideoLiveStreamActivity_Super.this, false, null);
            }
        }), IDnowSDK.getConnectionType(context) == IDnowSDK.ConnectionType.LONG_POLLING);

        // A start failure is logged at ERROR and INFO, then rethrown wrapped, so callers see the
        // original exception as the cause.
        try {
            WebSocketManager.getInstance().start();

        } catch (final RuntimeException e) {
            AppLogger.e("IDNOW_Activities_VideoLiveStreamActivity_Super", "Start websocket failed", e);
            SdkLogger.log(this, "error : " + e.getMessage(), LogLevel2.ERROR.getValue());
            SdkLogger.log(this, "error : " + e.getMessage(), LogLevel2.INFO.getValue());
            throw new RuntimeException(e);
        }
    }




}
