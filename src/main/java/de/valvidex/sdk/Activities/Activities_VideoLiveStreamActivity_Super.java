package de.valvidex.sdk.Activities;

import app.http.ApiError;
import app.http.PageWebViewClient;
import app.http.WebSocketManager;
import app.insets.InsetsHelper;
import app.ui.ChatMessageAdapter;
import app.ui.SuggestionAdapter;
import app.ui.TabPagerAdapter;
import base.BaseActivity;
import base.CameraPreviewController;
import base.CaptureFragment;
import base.EidConfig;
import callbacks.Action;
import callbacks.ApprovalCallback;
import callbacks.ApprovalPhrasesCallback;
import callbacks.CancelCallback;
import callbacks.ChatSendCallback;
import callbacks.ConfirmationCodeCallback;
import callbacks.ConfirmationRequestCallback;
import callbacks.ContractListener;
import callbacks.CustomerCallback;
import callbacks.ResultCallback;
import callbacks.RetryAction;
import callbacks.SessionManager;
import callbacks.SmsConfirmationCallback;
import callbacks.StreamListener;
import callbacks.UploadCallback;
import camera.CameraFacing;
import camera.CameraManager2;
import capture.CameraCallbacks;
import capture.CaptureError;
import capture.CaptureKind;
import helpers.ConnectionHelper;
import image.ImageCompressor;
import imaging.ImageUtils;
import network.ApiService;
import network.HttpClient;
import session.SessionListener;
import transfer.SessionTokenHolder;
import util.lazy.UnitSingleton;
import video.StreamController;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.valvidex.android.eid.eIDSdk;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.Activities.storedidentity.StoredIdentityActivity;
import de.valvidex.sdk.Adapters.CustomLinearLayoutManager;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.DividerResourceIds;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ResourceIdsPrimary;
import de.valvidex.sdk.ResourceIdsSecondary;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.SdkEventListener;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ViewIds;
import de.valvidex.android.eid.models.ApprovalPhrase;
import de.valvidex.android.eid.models.ApprovalPhraseUrl;
import de.valvidex.sdk.models.Models_ChatMessage;
import de.valvidex.sdk.models.Models_Customer;
import de.valvidex.sdk.models.Models_Email;
import de.valvidex.sdk.models.Models_EmptyJson;
import de.valvidex.sdk.models.Models_MobileNumber;
import de.valvidex.sdk.models.Models_Password;
import de.valvidex.sdk.models.Models_RegistrationeSign;
import de.valvidex.sdk.util.ActivityClassProvider;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.Analytics;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.CompletionHelper;
import de.valvidex.sdk.util.ErrorCodes;
import de.valvidex.sdk.util.ErrorFormatter;
import de.valvidex.sdk.util.ForegroundServiceBinder;
import de.valvidex.sdk.util.IDnowForegroundService;
import de.valvidex.sdk.util.IdnowWebViewClient;
import de.valvidex.sdk.util.ItemClickListener;
import de.valvidex.sdk.util.Localization;
import de.valvidex.sdk.util.LogLevel;
import de.valvidex.sdk.util.PanelToggleListener;
import de.valvidex.sdk.util.ResourceFloatReader;
import de.valvidex.sdk.util.ResultErrorCode;
import de.valvidex.sdk.util.ScreenRouter;
import de.valvidex.sdk.util.SdkLogger;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.SecureWebViewClient;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.SignatureDrawView;
import de.valvidex.sdk.util.Util_KillNotificationService;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.views.CircleIndicator;
import de.valvidex.sdk.views.CompleteIdentificationView;
import de.valvidex.sdk.views.ESignatureOverlayView;
import de.valvidex.sdk.views.ExplanationView;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import permission.flow.PermissionFlow;

import retrofit2.Response;

/**
 * This is the base activity for the video ident stream. Subclasses supply initLayout. The class
 * coordinates camera and stream services, image upload, signature, notification and the
 * abort-reason screen across the lifecycle callbacks.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity
        implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

    Button cancelButton;
    public TextView waitingTitleText;
    public TextView agentTitleText;
    public TextView feedbackTitleText;
    public Button confirmButton;
    public TextView waitingDescText;
    public Boolean connectionAllowed;
    public TextView feedbackDescText;
    private TextView dialogTitleText;
    public TextView waitingHintText;
    public LottieAnimationView agentAnimation;
    public TextView feedbackHintText;
    private TextView dialogMessageText;
    public TextView waitingInfoText;
    public LottieAnimationView agentWaitingAnimation;
    public Button feedbackSubmitButton;
    private TextView dialogHintText;
    public TextView waitingFooterText;
    public LottieAnimationView agentIdleAnimation;
    public Button feedbackSkipButton;
    public Context context;
    private boolean layoutInitialized;
    private EditText nameInput;
    public EditText messageInput;
    public LottieAnimationView agentConnectingAnimation;
    public TextView feedbackCounterText;
    private EditText emailInput;
    public LottieAnimationView agentConnectedAnimation;
    public TextView feedbackErrorText;
    private Button sendButton;
    Context activityContext;
    public LottieAnimationView agentSpeakingAnimation;
    public LottieAnimationView feedbackAnimation;
    public byte[] imageBytes;
    public WebView contractWebView;
    public Button retryButton;
    Button chatSendButton;
    public LottieAnimationView agentDoneAnimation;
    public TextView timerText;
    public String imageFileName;
    public WebView secondaryWebView;
    private TextView errorTitleText;
    Button chatCloseButton;
    public TextView checkTitleText;
    public CountDownTimer countdownTimer;
    public ServiceConnection serviceConnection;
    private ArrayList documentItems;
    private TextView errorMessageText;
    public TextView checkDescText;
    private ArrayList documentViews;
    private TextView errorHintText;
    public TextView checkHintText;
    public RelativeLayout mainLayout;
    private TextView errorCodeText;
    public ImageView chatImage;
    public TextView checkStatusText;
    public TextView countdownText;
    public RelativeLayout overlayLayout;
    private EditText phoneInput;
    public RelativeLayout chatLayout;
    public TextView checkFooterText;
    public RelativeLayout bottomLayout;
    EditText codeInput;
    public FrameLayout contentFrame;
    public TextView contractTitleText;
    public LinearLayout footerContainer;
    public RelativeLayout headerLayout;
    private Button submitButton;
    public FrameLayout overlayFrame;
    public TextView contractDescText;
    CameraPreviewController identService;
    /** Asks for the camera, the microphone and Bluetooth; a denial ends the screen with result 3. */
    final PermissionFlow permissionFlow = new PermissionFlow(this);
    public ProgressBar loadingBar;
    public FrameLayout cameraFrame;
    private Button skipButton;
    public TextView contractHintText;
    public ProgressBar secondaryLoadingBar;
    public RelativeLayout agentLayout;
    private Button laterButton;
    public RecyclerView documentList;
    public TextView contractStatusText;
    private Notification.Builder notificationBuilder;
    public TextView headlineText;
    private Button acceptButton;
    SharedPreferences preferences;
    private NotificationManager notificationManager;
    private View dividerView;
    private TextView emailTitleText;
    public FrameLayout chatFrame;
    SharedPreferences.Editor prefsEditor;
    private View contentView;
    private View bottomDivider;
    public TextView emailHintText;
    public LinearLayout contentLayout;
    public LottieAnimationView logoAnimation;
    private View blurView;
    private Button emailSendButton;
    public LinearLayout actionsLayout;
    public LottieAnimationView loadingAnimation;
    private CompleteIdentificationView completeIdentificationView;
    /**
     * Guards the push-notification panel: when true, checkPushNotificationPanel only opens it for
     * a forced waiting list.
     */
    protected boolean finished;
    private Button emailCancelButton;
    public LinearLayout agentPanel;
    public LottieAnimationView successAnimation;
    private ExplanationView explanationView;
    ImageView closeImage;
    public LinearLayout pushNotificationLayout;
    private ESignatureOverlayView signatureOverlay;
    public boolean cameraActive;
    private SessionHandler sessionHandler;
    public LinearLayout waitingListSuccessLayout;
    ConnectionHelper connectionHelper;
    public LinearLayout actionLayout;
    public LinearLayout agentWaitingPanel;
    public TextView linkText;
    private RelativeLayout agentInfoLayout;
    public TextView infoText;
    private RelativeLayout chatPanelLayout;
    public ConstraintLayout waitingListLayout;
    public TextView infoTitleText;
    private RelativeLayout cancelLayout;
    private CameraCutoutOverlayView cameraCutoutOverlay;
    public LottieAnimationView hourglassAnimation;
    public TextView headerText;
    private ImageView backImage;
    public View cameraPreviewContainer;
    public TextView pushNotifyLinkText;
    public TextView subheaderText;
    public ImageView logoImage;
    public PreviewView previewView;
    public TextView notListedText;
    public LottieAnimationView waitingAnimation;
    public TextView descriptionText;
    private ListView optionList;
    public CameraManager2 cameraController;
    public Button retakeButton;
    public LottieAnimationView waitingIcon;
    public TextView summaryText;
    private SuggestionAdapter optionAdapter;
    LinearLayout backIdContainer;
    public LinearLayout faceLayout;
    public LinearLayout agentContainer;
    public TextView contactText;
    private ImageView agentImage;
    LinearLayout checkBackContainer;
    public RelativeLayout accountLayout;
    public LinearLayout buttonContainer;
    public Button nextButton;
    public LinearLayout nfcLayout;
    public LinearLayout emailLayout;
    public View abortContainer;
    private EditText dateField;
    private EditText searchInput;
    public LinearLayout buttonLayout;
    public LinearLayout waitingPositionLayout;
    public TextView idSelectionText;
    private EditText phoneField;
    private FrameLayout chatFrameLayout;
    LinearLayout pushOptionLayout;
    public LinearLayout phoneLayout;
    public TextView agentInfoText;
    private EditText emailField;
    private RelativeLayout dialogLayout;
    LinearLayout smsOptionLayout;
    public LinearLayout codeLayout;
    public TextView agentStatusText;
    private Button backButton;
    private RelativeLayout progressLayout;
    LinearLayout noteLayout;
    public LinearLayout successLayout;
    public Button callbackButton;
    private Button dismissButton;
    private RelativeLayout errorLayout;
    public ConstraintLayout constraintContainer;
    public Button waitingListActionButton;
    public RadioGroup choiceGroup;
    private LinearLayout inputLayout;
    private RelativeLayout successOverlayLayout;
    public LottieAnimationView checkAnimation;
    public Button doneButton;
    public String selectedOption;
    private ImageView statusImage;
    public LottieAnimationView blinkAnimation;
    public TextView positionTitleText;
    private ImageView arrowImage;
    public LottieAnimationView checkmarkAnimation;
    public TextView positionDescText;
    public BottomSheetDialog bottomSheet;
    public LottieAnimationView checkingAnimation;
    public TextView successTitleText;
    public BottomSheetDialog feedbackSheet;
    private long lastClickTime = 0L;
    public LottieAnimationView frontCheckAnimation;
    public TextView successInfoText;
    public LottieAnimationView bottomSheetAnimation;
    private TextView submitText;
    public LottieAnimationView arrowAnimation;
    public TextView successHintText;
    public TextView sheetTitleText;
    public TextView titleText;
    public LottieAnimationView documentAnimation;
    public TextView positionLabelText;
    public TextView sheetDescText;
    public TextView subtitleText;
    public LottieAnimationView backCheckAnimation;
    public TextView waitingPositionText;
    public TextView sheetHintText;
    public TextView messageText;
    public TextView takeAgentTitleText;
    public TextView pushTitleText;
    public TextView sheetStatusText;
    private EditText firstNameInput;
    public TextView takeAgentInfoText;
    public TextView pushDescText;
    public TextView sheetFooterText;
    private EditText lastNameInput;
    public TextView takeAgentDescText;
    public TextView waitingListCrossButton;
    public TextView sheetLinkText;
    private Button okButton;
    public TextView takeAgentHintText;
    public TextView pushHintText;
    public ImageButton closeImageButton;
    public boolean isActive = false;
    public boolean backgrounded = false;
    public boolean chatEnabled = false;
    public boolean explanationEnabled = true;
    private long lastActionTime = 0L;
    private boolean flowStarted = false;
    private int currentPage = 1;
    public boolean isPreviewStarted = false;
    Boolean uploadRunning;
    public boolean isTimerRunning = false;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the activity,
     * which is normally the main thread.
     */
    public final Handler uiHandler = new Handler();
    public boolean autoStart = false;
    private boolean autoStartFlag = false;
    public long lastWaitingTime = 0L;
    public long elapsedMillis = 0L;
    public long elapsedTime = 0L;
    public long resumeTimeMillis = 0L;
    public int elapsedSeconds = 0;
    public long lastEventTimeMillis = 0L;
    public long lastUpdateTimeMillis = 0L;
    public long previousWaitMillis = 0L;
    public long totalWaitMillis = 0L;
    public boolean lastEventMarker = false;
    private final int maxDelayMillis;
    /**
     * 0 is the step during which waiting-queue updates are shown.
     */
    int currentStep = 0;
    private ArrayList pendingItems;
    private boolean captureActive = false;
    private int chatScrollPosition;
    String deviceManufacturer;
    String deviceModel;
    public String sessionId;
    public String capturedImagePath;
    File frontFile;
    File backFile;
    File faceFile;
    public String frontFileName;
    public String faceFileName;
    public String backFileName;
    public AlertDialog errorDialog;
    /**
     * The waiting poller keeps rescheduling only while isActive is true and retryCount is 0.
     */
    public int retryCount = 0;
    public boolean isAlternateLayout;
    public boolean isConfirmed;
    public long timeoutMillis2;
    protected boolean documentReady;
    protected boolean contractRefreshed;
    public Runnable connectionTimeoutTask;
    public Runnable queueWaitTask;
    public Runnable countdownRunnable;
    public Runnable backRetryTask;
    private boolean eSignInitialized;
    public Runnable stateChangeTask;
    public Runnable contractRetryTask;
    public TextView agentNameText2;
    public LottieAnimationView backHandAnimation;
    public LottieAnimationView faceAnimation;
    public LottieAnimationView animationView;
    public LottieAnimationView frontStatusAnimation;
    public LottieAnimationView faceStatusAnimation;
    public WebView secondOpenTrustWebView;
    Button cancelButton2;
    public TextView checkingFrontLabel;
    private ArrayList allSignatureViews;
    private CameraCallbacks.ImageCaptureCallback cameraCallback;
    public TextView bottomLabelText;
    public TextView bannerText;
    public TextView agentLabel;
    public LinearLayout actionBarLayout;
    public EditText inputField;
    public TextView ageText;
    SessionListener waitingRequestListener;
    SessionManager smsRequestCallback;
    private LinearLayout mainPanelLayout;
    public LinearLayout agentLayout2;
    private RelativeLayout chatBarLayout;
    private ImageView chatIconImage;
    TextView codeLabel;
    private ImageView chatToggleImage;
    TextView cancelText;
    Button nextButton2;
    private RelativeLayout accountLayout3;
    private LinearLayout bottomLayout4;
    private RelativeLayout bannerLayout;
    public Button backButton2;
    public TextView counterView;
    private ImageView closeImage2;
    public TextView skipText;
    public LottieAnimationView cameraAnimation;
    public TextView dateText;
    public TextView minutesText;
    public TextView agentTextLabel;
    public TextView classificationTitleText;
    private long startTime = 0L;
    public boolean isAgentMode = false;
    public long timeoutMillis;
    public TextView statusText;
    private SignatureDrawView drawView;
    public LottieAnimationView identLottie;
    public String sessionToken;
    public TextView agentWaitingHeader;
    public ImageView capturedImageView;
    public RelativeLayout documentLayout;
    ConfirmationCodeCallback agentCallback;
    private SuggestionAdapter chatAdapterHolder;
    ApprovalCallback approvalCallback;
    private View bottomPanelLeft;
    public LinearLayout progressLeft;
    CancelCallback cancelCallback;
    private View bottomPanelRight;
    public LinearLayout progressRight;
    public LottieAnimationView logoAnimation2;
    public LinearLayout progressLabelLeft;
    private CompletionHelper completionHelper;
    public LinearLayout progressLabelRight;
    public LinearLayout separatorLayout;
    public RelativeLayout rootLayout;
    public LinearLayout agentLayout4;
    private CameraCutoutOverlayView cutoutOverlay;
    public PreviewView cameraPreview;
    private ListView chatMessageListView;
    public ConstraintLayout contentLayout3;
    LinearLayout buttonLayout2;
    private EditText chatInputEditText;
    private EditText emailInput2;
    public LinearLayout backIdContainer2;
    private EditText codeInputEditText;
    private RelativeLayout backPanelLayout;
    LinearLayout accountLayout4;
    ConstraintLayout contentConstraintLayout;
    public TextView agentDesc2Text;
    public TextView agentDesc3Text;
    private EditText emailEditText;
    private EditText phoneEditText;
    public TextView errorText;
    private int resultCode = 1;
    private Boolean errorFlag;
    private final ArrayList itemList = new ArrayList<>();
    public Runnable pendingAction;
    public TextView resendCodeText;
    public Button showMoreButton;
    EditText verificationCodeInput;
    Button confirmCodeButton;
    Button cancelCodeButton;
    private EditText signingEmailInput;
    private EditText signingPasswordInput;
    public LinearLayout infoContainer;
    private View contactFormView;
    private View overlayView;
    public LinearLayout selectionLayout;
    private View introView;
    public LinearLayout cameraLayout;
    ContractListener iceClient;
    private LinearLayout chatPanel;
    public LinearLayout captureHintLayout;
    private RelativeLayout chatContainer;
    private RelativeLayout chatOpenButtonContainer;
    public ConstraintLayout captureLayout;
    public View keyboardAwareView;
    private ChatMessageAdapter chatAdapter;
    public LinearLayout feedbackLayout;
    LinearLayout personalDataLayout;
    public LinearLayout ratingLayout;
    LinearLayout addressLayout;
    public LinearLayout reconnectLayout;
    public View divider;
    private EditText addressInput;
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
    public String feedbackComment;
    public TextView timerMinutesText;
    public LottieAnimationView loadingAnimation2;
    public TextView timerSecondsText;
    public LottieAnimationView checkAnimation2;
    public LottieAnimationView errorAnimation;
    public TextView ratingTitle;
    public TextView ratingSubtitle;
    public TextView expandHintText;
    public TextView countdownLabel;
    public TextView ratingHint;
    public TextView codeDescriptionText;
    public TextView alternateInfoText;
    public Button continueButton;
    public TextView codeTitleText;
    public TextView countdownHint;
    public ImageButton closeButton;
    private Boolean chatOpened;
    private boolean isFullScreen;
    public int selectedRating;
    public boolean feedbackSubmitted;
    public boolean showAlternateInfo;
    private boolean isStreamingActive;
    public LinearLayout agentLayout3;
    public LinearLayout agentLayout5;
    public TextView agentDesc4Text;
    public LinearLayout bottomContainer;
    /**
     * Set by markSessionFinished. Activity.isDestroyed(), which showErrorScreen checks, is a
     * separate thing.
     */
    public boolean isDestroyed = false;
    public Button actionButton;
    private EditText emailField2;
    private EditText phoneInputField;
    /**
     * Holds the chat messages shown by the chat adapter, and new messages are appended to it.
     */
    private final ArrayList pendingItems2 = new ArrayList<>();
    public boolean consentRequired = false;
    public TextView agentInfoText2;
    public TextView documentText;
    private Button secondaryButton;
    Button confirmCaptureButton;
    public TextView loadingText;
    public TextView footerText;
    public LinearLayout footerLayout;
    public RelativeLayout mainContainer;
    SessionManager callHandler;
    public ProgressBar progressBar;
    private Button cancelWaitButton;
    private SessionHandler notifyView;
    public View documentView;
    public TextView hintText;
    public LinearLayout contentLayout2;
    public FrameLayout previewFrame;
    LinearLayout agentLayout6;
    LinearLayout retakeLayout;
    private RelativeLayout waitingJumpLayout;
    private ImageView sendIconView;
    private long startTime2;
    private TextView counterLabel;
    private TextView waitingTimeoutTv;
    public TextView agentNameText4;
    public boolean isActive2 = false;
    int selectedLanguageIndex = 0;
    public TextView contractTitleView;
    public LottieAnimationView loadingAnimationView;
    private EditText accountInput;
    public TextView subHeadlineText;
    public ProgressBar chatProgressBar;
    private TextView unreadCountView;
    private SuggestionAdapter chatAddapterHolder;
    SharedPreferences prefs;
    private TextView agentHeaderText;
    private Button abortButton2;
    private RelativeLayout unreadBadgeLayout;
    public LottieAnimationView successAnimationView;
    public LinearLayout instructionContainer;
    private RelativeLayout connectingLayout;
    public LottieAnimationView waitingAnimationView;
    public LottieAnimationView connectingAnimationView;
    private boolean autoSignEnabled = false;
    public long callStartTime = 0L;
    public long connectedTime = 0L;
    public long agentJoinedTime = 0L;
    public long callEndTime = 0L;
    public int reconnectCount = 0;
    public long pausedTime = 0L;
    public long resumedTime = 0L;
    public int selectedIndex;
    public LinearLayout backgroundView;
    public TextView cancelLabel;
    public TextView cancelHintText;
    public Runnable pendingRunnable;
    SessionTokenHolder sessionToken2;
    private LinearLayout accountLayout2;
    private ImageView headerImage;
    private TextView introTitleText;
    private EditText codeInputField;
    private TextView codeLabelText;
    private Button abortButton;
    public TextView requestTitleText;
    public LottieAnimationView failureAnimation;
    public TextView requestCodeTitleText;
    public TextView phoneNumberTitleText;
    public TextView waitingInstructionText;
    public String lastMessage;
    private TextView statusLabel;
    private EditText extraInput;
    public RelativeLayout previewLayout;
    public ProgressBar secondaryProgressBar;
    private View notifyPanel;
    private View upperPanel;
    private View notifyButton;
    private View lowerPanel;
    ImageView brandImage;
    public boolean overlayVisible;
    private LinearLayout explanationContainer;
    public TextView requestAgainText;
    public TextView codeInfoText;
    public TextView codeSubInfoText;
    LottieAnimationView pulseAnimation;
    public TextView tanHintText;
    TextView callStatusText;
    public TextView tanHintTextSecondary;
    TextView callSubStatusText;
    public TextView requestAgainMessageText;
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
    public TextView choiceTitleText;
    public TextView choiceMessageText;
    private RelativeLayout topBarLayout;
    public TextView choiceHintText;
    private RelativeLayout topLayout;
    LinearLayout tanLayout;
    public Button choiceConfirmButton;
    private Button requestCodeButton;
    ConstraintLayout rootConstraintLayout;
    private LinearLayout watermarkLayout;
    public LottieAnimationView documentCheckAnimation;
    public BottomSheetDialog waitingListDialog;
    public TextView stepTitleText;
    public TextView stepMessageText;
    public TextView stepHintText;
    public TextView stepCounterText;
    private EditText verificationInput;
    public TextView stepTimerText;
    public boolean callStarted = false;
    public boolean callEnded = false;
    private long pauseTime = 0L;
    public boolean codeRequested = false;
    private Boolean permissionGranted;
    private boolean resumed;
    public String recordingPath;
    File recordingFile;
    public String documentType;
    public boolean reconnecting;
    public long lastFrameTime;
    protected boolean closing;
    public Runnable timeoutRunnable;
    public Runnable hideRunnable;
    public TextView headlineView;
    private Button loginContinueButton;
    public FrameLayout documentFrame;
    public LinearLayout optionLayout;
    public LottieAnimationView progressAnimation;
    public TextView hintText2;
    public TextView retryText;
    public TextView expiredText;
    public boolean isStarted = false;
    public String sessionUrl;
    public String statusMessage;
    public TextView headlineTextView;
    public TextView chatCounterView;
    public TextView agentTitleLabel;
    public TextView waitingEmailText;
    public TextView waitingMessageText;
    private EditText sessionNameInput;
    private EditText agentInput;
    public TextView backTitleLabel;
    public TextView explanationTitle;
    private TextView bodyLabelText;
    private View mainContent;
    public LinearLayout backPanel;
    private ImageView facePreviewImage;
    public LottieAnimationView loadingSpinner;
    public LottieAnimationView lookUpAnimation;
    public LinearLayout feedbackContent;
    public LinearLayout agentContainer2;
    private RelativeLayout bottomLayout3;
    private ImageView frontPreviewImage;
    private ImageView backPreviewImage;
    public TextView emailText;
    public TextView genderText;
    public LottieAnimationView dropdownSpinner;
    private TextView reconnectingText;
    public TextView languageText;
    public TextView offlineText;
    public long timestamp = 0L;
    private int pendingOffset;
    private boolean isTrialFlow;
    String sessionName;
    public String agentName;
    protected boolean isDocumentVisible;
    protected boolean isSelfieVisible;
    public Runnable timerRunnable;
    public Runnable retryRunnable;
    public boolean isPreviewReady = false;
    private LinearLayout containerLayout;
    private Button cancelButton4;
    private Button loginAbortButton;
    private TextView loginInstructionView;
    private TextView chatOpenButton;
    private TextView fullNameLabel;
    public ImageView logoImageView;
    public RecyclerView recyclerView;
    private long waitStartTime;
    public Runnable waitingTask;
    protected boolean contractReady;
    public TextView messageWrapView;
    public TextView messageWrapView2;
    private TextView waitingMessage;
    private Button actionButton2;
    private Button actionButton4;
    private Button cancelButton3;
    private TextView emailLabelText;
    private TextView emailSectionLabel;
    private Button primaryActionButton;
    public TextView introText;
    private RelativeLayout hintPanel;
    public View cameraPreviewContainer2;
    LinearLayout loadingSpinnerContainer;
    public TextView counterText2;
    public TextView bottomLabel;
    public TextView linkLabelText;
    private TextView queueLabel;
    public TextView errorView;
    public TextView infoLabel;
    public boolean pauseStartInProgress = false;
    public boolean waitingListShown = false;
    public Runnable pushPanelTask;
    public TextView counterText;
    private Button resendButton;
    public ProgressBar statusProgressBar;
    UploadCallback uploadListener;
    ApprovalPhrasesCallback pushCallback;
    ResultCallback actionCancelCallback;
    StreamListener cameraListener;
    ConfirmationRequestCallback streamCallbacks;
    SmsConfirmationCallback uiStateHandler;
    ResultCallback audioTrackHolder;
    public CameraManager2 cameraManager;
    private EditText firstCodeInput;
    private EditText secondCodeInput;
    private ImageView backgroundImage;
    private TextView detailText;
    public LottieAnimationView signingAnimation;
    public boolean isPaused = false;
    public boolean isCallStarted = false;
    private ArrayList approvalPhraseList;
    private boolean chatRemoved;
    private static final String LOG_TAG = "IDNOW_Activities_VideoLiveStreamActivity_Super";
    public TextView titleText2;
    public boolean inBackground;
    public StreamController streamController;
    public LinearLayout bottomLayout2;
    public TextView abortTitleView;
    public TextView abortDescView;
    public TextView abortContinueView;
    public LottieAnimationView lottieAnimation;
    public TextView fullnameText;
    private boolean signatureDrawn = false;
    public String frontImagePath;
    public int currentStep2;
    private static final String TAG = "IDNOW_Activities_VideoLiveStreamActivity_Super";
    private int step = 1;
    public TextView phoneHintText;
    private int currentIndex;

    public Activities_VideoLiveStreamActivity_Super() {
        // These values are fixed per instance at construction.
        maxDelayMillis = 10000;
        currentStep = 0;
        uploadRunning = Boolean.FALSE;
        pendingItems = new ArrayList<>();
        captureActive = false;
        chatScrollPosition = 0;
        // Device maker and model are read once, when the activity object is created.
        deviceManufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        sessionId = "";
        capturedImagePath = "";
        frontFile = null;
        backFile = null;
        faceFile = null;
        frontFileName = "";
        faceFileName = "";
        backFileName = "";
        errorDialog = null;
        retryCount = 0;
        isAlternateLayout = false;
        isConfirmed = false;
        // Copied from SdkConfig at construction. A later change to maxRecordingMs does not reach
        // this instance.
        timeoutMillis = SdkConfig.maxRecordingMs;
        documentReady = false;
        contractRefreshed = false;
        // Watches the connection while the timer runs and offers a retry once the limit is reached
        connectionTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (isTimerRunning) {
                    // Time since the timer was last started, plus the time carried over in
                    // elapsedTime, gives the total waited.
                    elapsedMillis = SystemClock.uptimeMillis() - lastWaitingTime;
                    resumeTimeMillis = elapsedTime + elapsedMillis;
                    // Total seconds waited, so thresholds of a minute or more are reached too.
                    elapsedSeconds = (int) (resumeTimeMillis / 1000L);

                    AppLogger.verbose("VIDEOID_Activities_VideoLiveStreamActivity_Super", "secs: " + elapsedSeconds);

                    if (SdkConfig.isFlashOn) {
                        int seconds = elapsedSeconds;
                        // Counts one more poll each time the seconds pass another widthPx window.
                        // For example, with widthPx 10 and pollCount 1, second 20 gives 20 - 10 =
                        // 10 >= 10, so pollCount becomes 2.
                        if (seconds - SdkConfig.widthPx * SdkConfig.pollCount >= SdkConfig.widthPx) {
                            SdkConfig.pollCount++;
                            elapsedTime = seconds * 1000L;
                            lastWaitingTime = SystemClock.uptimeMillis();
                            elapsedSeconds = 0;
                        }
                        // pollCount lives in SdkConfig and is reset here even when inactive. In
                        // that case the timer keeps running and counting starts again from zero.
                        if (SdkConfig.pollCount == SdkConfig.heightPx) {
                            AppLogger.debug("VIDEOID_Activities_VideoLiveStreamActivity_Super", "WebSocket reconnect attempts exceeded limit");
                            SdkConfig.pollCount = 0;
                            if (isActive) {
                                ViewUtils.showConnectionErrorDialog(context, true, backRetryTask);
                                // The repost below still runs once after this. Clearing
                                // isTimerRunning is what makes that next tick exit.
                                uiHandler.removeCallbacks(connectionTimeoutTask);
                                isTimerRunning = false;
                            }
                        }
                    } else {
                        // The retry dialog is offered only while the screen is active. Otherwise
                        // the timer keeps ticking and checks again on the next run.
                        if (elapsedSeconds >= SdkConfig.pollIntervalSec && isTimerRunning && isActive) {
                            ViewUtils.showConnectionErrorDialog(context, true, backRetryTask);
                            uiHandler.removeCallbacks(connectionTimeoutTask);
                            isTimerRunning = false;
                        }
                    }

                    // The check repeats every 5 s, so the timeout is noticed up to 5 s after it is
                    // reached.
                    uiHandler.postDelayed(this, 5000L); // Run after every 5 seconds
                }
            }
        };
        queueWaitTask = new Runnable() {
            @Override
            public void run() {
                // The wait countdown is restarted only when createResultExtra() returns null.
                if (createResultExtra() == null) {
                    if (isActive) {
                        // Resetting the start time here restarts the count. previousWaitMillis is
                        // still added on top of it.
                        lastEventTimeMillis = SystemClock.uptimeMillis();
                        uiHandler.postDelayed(countdownRunnable, 0L);
                        loadingBar.setVisibility(View.VISIBLE);
                        chatEnabled = true;
                    }
                }
            }
        };
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing chatEnabled ends this loop: a run that finds it false neither checks
                // nor reposts.
                if (chatEnabled) {
                    lastUpdateTimeMillis = SystemClock.uptimeMillis() - lastEventTimeMillis;
                    totalWaitMillis = previousWaitMillis + lastUpdateTimeMillis;
                    // Total seconds waited, like the connection timer.
                    int videoRecordSeconds = (int) (totalWaitMillis / 1000L);

                    AppLogger.verbose("VIDEOID_Activities_VideoLiveStreamActivity_Super", "secs in waiting: " + videoRecordSeconds);

                    if (videoRecordSeconds >= SdkConfig.pollIntervalSec) {
                        if (chatEnabled) {
                            if (isActive) {
                                // The retry action is queueWaitTask, so retrying starts this
                                // countdown again.
                                ViewUtils.showConnectionErrorDialog(context, true, queueWaitTask);
                            }
                            // The loop stops whether or not the dialog could be shown. If the
                            // screen was inactive, nothing restarts it.
                            uiHandler.removeCallbacks(countdownRunnable);
                            chatEnabled = false;
                        }
                    }

                    // Reposted every 3 s. After the removal above, this one last tick exits at the
                    // chatEnabled check.
                    uiHandler.postDelayed(this, 3000L); // Run after every 3 seconds
                }
            }
        };
        backRetryTask = new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.isFlashOn) {
                    // With isFlashOn set, retrying reconnects the socket on a new thread instead
                    // of restarting the timer. A failed start is only logged.
                    new Thread(() -> {
                        try {
                            startWebSocket(true);
                        } catch (final Exception e) {
                            AppLogger.error("VIDEOID_Activities_VideoLiveStreamActivity_Super", "Start websocket failed", e);
                        }
                    }).start();
                    return;
                }
                if (isActive) {
                    onOverlayHidden();
                    // elapsedTime is kept, so the next count resumes from the carried-over time
                    // rather than from zero.
                    lastWaitingTime = SystemClock.uptimeMillis();
                    // A zero-delay post still runs only after this method returns on the handler's
                    // thread. The flag set below is therefore already true when the first tick
                    // checks it.
                    uiHandler.postDelayed(connectionTimeoutTask, 0L);
                    loadingBar.setVisibility(View.VISIBLE);
                    isTimerRunning = true;
                }
            }
        };
        eSignInitialized = false;
        // Bound to this instance. It is the retry action handed to the error dialogs in
        // handleRequestError.
        stateChangeTask = this::notifyStateChanged;
        // Retries through identService. On completion it reports this activity to OnWebViewReady.
        contractRetryTask = new Runnable() {

            private void onComplete() {
                accessShowContractWeb(Activities_VideoLiveStreamActivity_Super.this);
            }

            @Override
            public void run() {
                identService.retry(context, this::onComplete);
            }
        };
    }

    /**
     * Static accessors like this one let other classes read or set private fields of a given
     * activity.
     */
    static View getBlurView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.blurView;
    }

    /**
     * Leaves the success screen and returns to the waiting list. The push and SMS options are
     * hidden.
     */
    private void onWaitingListCrossClicked(View view) {
        Analytics.trackEvent("Waiting list cross button clicked", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_CROSS_BTN",
                "Waiting list (Push notification)", "Button click events", null);
        AppLogger.info("COUNTLY LOG", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_CROSS_BTN");
        waitingListSuccessLayout.setVisibility(View.GONE);
        waitingListLayout.setVisibility(View.VISIBLE);
        pushNotificationLayout.setVisibility(View.GONE);
        // The wait time is boxed into an Integer so it can fill the format argument of the
        // localized string.
        takeAgentDescText.setText(SdkStrings.getFormatted(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.3",
                Integer.valueOf(SdkStrings.agentWaitTime)));
        pushOptionLayout.setVisibility(View.GONE);
        smsOptionLayout.setVisibility(View.GONE);
    }

    static ImageView getAgentImage(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.agentImage;
    }

    /**
     * Shows the push success screen. It re-registers both button listeners each time, replacing
     * earlier ones.
     */
    private void showWaitingListSuccess(View view) {
        Analytics.trackEvent("Waiting list success screen shown", "EVENT_WAITING_LIST_PUSH_SUCCESS_SCREEN_SHOWN",
                "Waiting list (Push notification)", "Screen", null);
        AppLogger.info("COUNTLY LOG", "EVENT_WAITING_LIST_PUSH_SUCCESS_SCREEN_SHOWN");
        waitingListLayout.setVisibility(View.GONE);
        pushNotificationLayout.setVisibility(View.GONE);
        waitingListSuccessLayout.setVisibility(View.VISIBLE);
        // A negative position means the waiting list position is unknown
        int position = SdkConfig.waitingListPosition;
        if (position < 0) {
            waitingPositionLayout.setVisibility(View.GONE);
        } else {
            // Zero is shown as "0". Only negative values hide the position row.
            waitingPositionText.setText(Integer.toString(position));
        }
        waitingListActionButton.setOnClickListener(this::onWaitingListButtonClicked);
        waitingListCrossButton.setOnClickListener(this::onWaitingListCrossClicked);
    }

    static boolean isFlowStarted(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.flowStarted;
    }

    private void loadContract(WebView view, Activities_VideoLiveStreamActivity_Super activity) {
        view.loadUrl(SdkConfig.contractUrl);
        attachWebViewClient(view);
        // The contract text toggle and buffer view are shown only while the contract has not been
        // shown yet.
        if (!SdkConfig.contractShown) {
            signatureOverlay.setShowContractTextViewVisible(true);
            signatureOverlay.setBufferViewVisible(true);
        }
        // These calls go through the passed activity, while the two above use this instance's
        // overlay.
        activity.signatureOverlay.setBackgroundViewVisibility(false);
        activity.signatureOverlay.setProgressBarLoadingContractVisible(false);
        activity.signatureOverlay.setProgressBarHeadlineVisible(false);
        activity.signatureOverlay.setProgressBarDescriptionVisible(false);
    }

    static SuggestionAdapter getOptionAdapter(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.optionAdapter;
    }

    private void notifyStateChanged() {
        identService.update(connectionHelper);
    }

    private void underlineLinkText() {
        if (SdkConfig.underlineLinks) {
            TextView link = linkText;
            // OR keeps the existing paint flags and only adds underlining.
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    static int getChatScrollPosition(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.chatScrollPosition;
    }

    /**
     * Type 1 means identification failed and type 3 means the user canceled; both carry the
     * transaction token. Any other type returns an Intent with no extras.
     */
    private Intent createResultIntent(int resultType) {
        Intent intent = new Intent();
        if (resultType != 1) {
            if (resultType != 3) {
                return intent;
            }
            intent.putExtra("resultDataError", getString(IDnowSDK.MESSAGE_USER_CANCELED));
            intent.putExtra("resultDataTransactionToken", IDnowSDK.getTransactionToken());
            return intent;
        }
        intent.putExtra("resultDataError", getString(IDnowSDK.MESSAGE_ID_FAILED));
        intent.putExtra("resultDataTransactionToken", IDnowSDK.getTransactionToken());
        return intent;
    }

    /**
     * Nothing is shown while inactive. The same holds for a 400 response with a status.
     */
    private void handleRequestError(ApiError error, String message) {
        if (error != null && error.getStatus() != null && isActive) {
            // A 400 response shows no error dialog
            if (error.getStatus().getCode() != 400) {
                // Retrying runs stateChangeTask, which calls identService.update with
                // connectionHelper.
                ViewUtils.showErrorDialog(context, error.getStatus().getCode(), true, stateChangeTask, message, true, true, "");
                return;
            }
        } else if (isActive) {
            // A missing error or missing status shows the dialog with code 0.
            ViewUtils.showErrorDialog(context, 0, true, stateChangeTask, message, true, true, "");
        }
    }

    static void setChatPanelLayout(Activities_VideoLiveStreamActivity_Super activity, RelativeLayout layout) {
        activity.chatPanelLayout = layout;
    }

    private void hideAbortContainer() {
        View container = this.abortContainer;
        // The view may be null, for example when the current layout has no abort container.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    static void setAgentInfoLayout(Activities_VideoLiveStreamActivity_Super activity, RelativeLayout layout) {
        activity.agentInfoLayout = layout;
    }

    private void setNotifyViaPushDetails(String text) {
        explanationView.getNotifyViaPushView().setNotifyViaPushDetailsText(text);
    }

    static void setDocumentItems(Activities_VideoLiveStreamActivity_Super activity, ArrayList items) {
        activity.documentItems = items;
    }

    private void refreshLayout() {
        // Everything is hidden first, so only the current layout is visible afterwards.
        hideAllLayouts();
        showCurrentLayout();
    }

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
        // Either registration confirmed by the backend opens the success panel.
        if (smsRequestCallback == null) {
            smsRequestCallback = new SessionManager() {
                @Override
                public void onFallbackToSms(String companyId, String transactionToken) {
                }

                @Override
                public void onConfirmed() {
                    showNotifySuccessPanel();
                }
            };
        }
        if (waitingRequestListener == null) {
            waitingRequestListener = this::showNotifySuccessPanel;
        }
        if (SdkConfig.currentStepName.equals(("SMS"))) {
            identService.sendWaitingSms(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), SdkConfig.stepTag, null, smsRequestCallback);
        } else {
            identService.registerWaitingNotification(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), waitingRequestListener);
        }
    }

    static void setUploadRunning(Activities_VideoLiveStreamActivity_Super mainActivity, Boolean running) {
        mainActivity.uploadRunning = running;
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

    private void showChatBarOnly() {
        chatPanelLayout.setVisibility(View.GONE);
        // The chat panel is always hidden. The chat bar appears only if it exists and no preview
        // is running.
        if (chatBarLayout != null && !SdkConfig.isPreviewing) {
            chatBarLayout.setVisibility(View.VISIBLE);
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

        ViewUtils.setCheckedImage(backImage, true);
        ViewUtils.setCheckedImage(closeImage2, false);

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
            public void onImageCaptured(ImageProxy image) {
                super.onImageCaptured(image);
                try {
                    int rotation = image.getImageInfo().getRotationDegrees();
                    Bitmap processedBitmap = ImageUtils.instance.toRotatedBitmap(image.toBitmap(), rotation);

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
                    capturedImagePath = filename;
                    AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "Path: " + filename);
                } catch (Exception e) {
                    AppLogger.error("IDNOW_Activities_VideoLiveStreamActivity_Super", "Handling taken picture failed", e);
                    // Any failure while rotating, scaling or writing clears capturedImagePath, so it
                    // never keeps the path of an earlier capture.
                    capturedImagePath = "";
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
                capturedImagePath = "";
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
        ViewUtils.tint(Color.parseColor(getResources().getString(ColorRes.primary)), cameraAnimation, "Primary");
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
        ViewUtils.tint(Color.parseColor(getResources().getString(ColorRes.primary)), cameraAnimation, "Primary");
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
        ViewUtils.tint(Color.parseColor(getResources().getString(ColorRes.primary)), cameraAnimation, "Primary");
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
                    documentAnimation.playAnimation();
                    animationView.setAnimation("static_checkbox_round.json");
                    animationView.playAnimation();
                    checkingFrontLabel.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.done", SdkStrings.REUSE_DONE_DEFAULT));
                    // Reuse goes front, then back if backFile exists, otherwise face if faceFile
                    // exists.
                    if (backFile != null) {
                        accessShowCapturedImage(Activities_VideoLiveStreamActivity_Super.this, backFile, CaptureTypes.CaptureStep.idbackside);
                    } else if (faceFile != null) {
                        // In this screen, frontStatusAnimation and agentStatusText report the back
                        // side, as the idbackside branch shows.
                        frontStatusAnimation.setAnimation("static_error.json");
                        frontStatusAnimation.playAnimation();
                        agentStatusText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT));
                        accessShowCapturedImage(Activities_VideoLiveStreamActivity_Super.this, faceFile, CaptureTypes.CaptureStep.face);
                        // signatureValid is set only when a front and face picture exist but no
                        // back picture.
                        SdkConfig.signatureValid = Boolean.TRUE;
                    } else {
                        agentStatusText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT));
                        bottomLabelText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT));
                        frontStatusAnimation.setAnimation("static_error.json");
                        frontStatusAnimation.playAnimation();
                        faceStatusAnimation.setAnimation("static_error.json");
                        faceStatusAnimation.playAnimation();
                        // backButton2 and the banner colour are enabled only at the end of the
                        // chain, when no further file follows.
                        backButton2.setVisibility(View.VISIBLE);
                        bannerText.setTextColor(getResources().getColor(ColorRes.primary));
                    }

                } else if (step.equals(CaptureTypes.CaptureStep.idbackside)) {
                    setImageFromBitmap(Activities_VideoLiveStreamActivity_Super.this, bmp, backHandAnimation);
                    backHandAnimation.playAnimation();
                    frontStatusAnimation.setAnimation("static_checkbox_round.json");
                    frontStatusAnimation.playAnimation();
                    agentStatusText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.done", SdkStrings.REUSE_DONE_DEFAULT));
                    if (faceFile != null) {
                        accessShowCapturedImage(Activities_VideoLiveStreamActivity_Super.this, faceFile, CaptureTypes.CaptureStep.face);
                    } else {
                        bottomLabelText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.REUSE_MISSING_DEFAULT));
                        faceStatusAnimation.setAnimation("static_error.json");
                        faceStatusAnimation.playAnimation();
                        backButton2.setVisibility(View.VISIBLE);
                        bannerText.setTextColor(getResources().getColor(ColorRes.primary));
                    }
                } else if (step.equals(CaptureTypes.CaptureStep.face)) {
                    setImageFromBitmap(Activities_VideoLiveStreamActivity_Super.this, bmp, faceAnimation);
                    faceAnimation.playAnimation();
                    faceStatusAnimation.setAnimation("static_checkbox_round.json");
                    faceStatusAnimation.playAnimation();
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
        showCaptureStep(SdkConfig.retakePhotoSide, false);
    }

    static void accessShowContractWeb(Activities_VideoLiveStreamActivity_Super activity) {
        activity.showContractWeb();
    }

    /**
     * Requires emailInput and phoneInput to be bound already, because listeners are
     * attached to them here without looking them up.
     */
    private void bindViewsAndListeners() {
        accountLayout3 = this.findViewById(ViewIds.accountLayout);
        bannerLayout = this.findViewById(ViewIds.bannerLayout);
        backImage = this.findViewById(ViewIds.backImage);
        closeImage2 = this.findViewById(ViewIds.closeImage);

        emailInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);

                // The code field forwards the tap to the video container, marks capture active and
                // prefills from the "EMAIL" source. Returning false leaves the event unconsumed.
                getVideoContainerLayout(Activities_VideoLiveStreamActivity_Super.this).performClick();
                setCaptureActive(Activities_VideoLiveStreamActivity_Super.this, true);
                setupMaskedContactField(getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this), "EMAIL");
                return false;
            }
        });

        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);

                getOverlayLayout(Activities_VideoLiveStreamActivity_Super.this).performClick();
                // The mirror of the code field, for the "PHONE" source, with capture marked
                // inactive.
                setCaptureActive(Activities_VideoLiveStreamActivity_Super.this, false);
                setupMaskedContactField(getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this), "PHONE");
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
        activity.setupMaskedContactField(editText, sourceTag);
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
                ViewUtils.loadPage(context, "REGISTER", null, contractWebView);
                SdkConfig.isCompleted = false;
            } else {
                ViewUtils.loadPage(context, "LOGIN", null, contractWebView);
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
        activity.scaleImage(bitmap, view);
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
        ViewUtils.showAbortDialog(context, false);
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
            ViewUtils.setCheckedImage(statusIcon, false);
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

    static ListView getChatMessageListView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.chatMessageListView;
    }

    /**
     * The dialog is dismissed before the capture step for the current photo side restarts.
     */
    private void retryCapture() {
        dismissDialog();
        showCaptureStep(SdkConfig.currentPhotoSide, true);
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

            byte[] encodedImage = ImageCompressor.encoder.encode(capturedImagePath, 90);
            identService.uploadImage(this, this, encodedImage, captureStep, uploadListener);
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
                        SdkConfig.uploadToken = SdkConfig.originalEmail;
                        return;
                    }
                    if (type.equals("PHONE")) {
                        text.setText(SdkConfig.maskedPhone);
                        SdkConfig.stepTag = SdkConfig.originalPhone;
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
        chatAdapterHolder.resetSelection();
    }

    private void onEmailVerificationClicked(View view) {
        requestEmailVerification(null);
    }

    private void openChat() {
        // Unread messages are cleared before the chat is shown.
        clearUnreadMessages();
        chatContainer.setVisibility(View.VISIBLE);
        // The list scrolls to the newest message each time the chat opens.
        scrollToLastItem();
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
        pendingItems2.add(new Models_ChatMessage(chatInputEditText.getText().toString(), time, "USER",
                SdkStrings.getString(getApplicationContext(), "js.mobile.chat.text.user", SdkStrings.CHAT_TEXT_USER)));
        chatAdapter.notifyDataSetChanged();
        // The input is cleared and the send icon set to inactive, matching an empty field.
        chatInputEditText.setText("");
        sendIconView.setImageDrawable(getResources().getDrawable(DrawableResources.ic_send_inactive));
        scrollToLastItem();
    }

    private void onBackSideCaptureConfirmed(View view) {
        bottomSheet.dismiss();
        showCaptureStep(CaptureTypes.CaptureStep.idbackside, false);
    }

    // Uploads only when front, back and selfie images are all present
    private void onUploadDocumentsClicked(View view) {
        if (frontFile != null && backFile != null && faceFile != null) {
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
            SdkConfig.uploadToken = signingEmailInput.getText().toString();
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
        drawView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, stream);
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
            cutoutOverlay.setCutoutPercentages(0.1F, 0.3F, 0.04F, 0.04F);
        } else {
            cutoutOverlay.setCutoutPercentages(0.115F, 0.45F, 0.1F, 0.1F);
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
        codeInput.setInputType(3);
        codeInput.setText("");
        codeInput.setHint(ResourceIdsPrimary.verification_code_hint);
        codeInput.setOnEditorActionListener((view, actionId, event) -> onCodeEditorAction(view, actionId, event));
        setConfirmCodeEnabled(true);
        resendCodeText.setMaxLines(1);
        resendCodeText.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.take.agent.button.resend",
                SdkStrings.TAKE_AGENT_BUTTON_RESEND));
        confirmCodeButton.setText(SdkStrings.getString(getApplicationContext(), "js.mobile.videoidentplus.take.agent.button.confirm",
                SdkStrings.TAKE_AGENT_BUTTON_CONFIRM));
        resendCodeLayout.setOnClickListener(view -> onResendCodeClicked(view));
        confirmCodeButton.setOnClickListener(view -> onConfirmCodeClicked(view));
    }

    protected abstract int getLayoutResource();

    public void showStepScreen(String step) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activities_VideoLiveStreamActivity_Super activity = Activities_VideoLiveStreamActivity_Super.this;
                // A step name missing from stepIndexes makes get return null, and unboxing it
                // throws NullPointerException on the UI thread.
                int stepIndex = (Integer) de.valvidex.sdk.SdkConfig.stepProgress.get(step);
                // In mirrored mode the step title and description also go to the agent texts, not
                // only to the explanation view.
                if (de.valvidex.sdk.SdkConfig.isMirrored) {
                    agentDesc4Text.setText(SdkStrings.getStepTitle(activityContext, stepIndex));
                    agentInfoText.setText(SdkStrings.getStepDescription(activityContext, stepIndex));
                    if (stepIndex == 2) {
                        AppLogger.logEvent("COUNTLY LOG", "EVENT_CQC_SCREEN_SHOWN");
                    }
                }
                closeImage = findViewById(ViewIds.closeImage);
                if (cutoutOverlay == null) {
                    cutoutOverlay = findViewById(ViewIds.cutoutOverlay);
                }
                closeImage.setVisibility(View.GONE);
                // Face done and wiggle done show the document frame for the front and back side.
                // The front-side-done and back-side-done steps hide it again. useCutoutOverlay
                // picks between the cutout overlay and the ID frame layout.
                if (step.equals("finishedFace")) {
                    if (de.valvidex.sdk.SdkConfig.useCutoutOverlay) {
                        accessSetOverlayType(activity, CaptureKind.Document);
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
                        accessSetOverlayType(activity, CaptureKind.Document);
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
                    setupMaskedContactField(codeInput, "EMAIL");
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
                    setupMaskedContactField(codeInput, "PHONE");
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
                        if(ViewUtils.hasInputError(codeInput, true, SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.ident.invalid.phone.number", SdkStrings.validationErrorDefault))) {
                            return;
                        }
                    }
                    if(isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this) && de.valvidex.sdk.SdkConfig.isLocked) {
                        if(ViewUtils.hasInputError(codeInput, true, SdkStrings.getMessageOrDefault(getApplicationContext(),"js.errors.email.format", SdkStrings.validationErrorDefault))) {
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

    /**
     * Shows the capture outcome for a step. On failure it shows the retry layout (agentLayout6)
     * and points the camera the right way. On success it stops the preview and offers retake or
     * confirm for the same step.
     */
    public void showCaptureResult(CaptureTypes.CaptureStep previousStep, Boolean wasSuccessful) {
        // Views are not touched once the activity is destroyed.
        if (isDestroyed()) return;

        dismissDialog();

        // wasSuccessful is a boxed Boolean and is unboxed here, so passing null throws
        // NullPointerException.
        if (!wasSuccessful) {
            logoImage.setImageBitmap(null);
            agentLayout5.setVisibility(View.GONE);
            agentLayout6.setVisibility(View.VISIBLE);
            cameraAnimation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared SdkConfig.currentPhotoSide is set before recreateDialog() runs,
                    // so the retry starts from the step that failed.
                    SdkConfig.currentPhotoSide = previousStep;
                    recreateDialog();
                }
            });

            createCaptureCallback(previousStep);

            // Only face and facefrontside use the front camera. Every other step, including both
            // ID sides, retries with the back camera.
            if (previousStep == CaptureTypes.CaptureStep.face || previousStep == CaptureTypes.CaptureStep.facefrontside) {
                cameraController.setFacing(CameraFacing.FRONT);
            } else {
                cameraController.setFacing(CameraFacing.BACK);
            }
            return;
        }

        // The preview is stopped only on success. The failure path keeps it running so the user
        // can capture again.
        cameraController.stopPreview();

        if (previousStep.equals(CaptureTypes.CaptureStep.face)) {
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(
                    getApplicationContext(), "js.mobile.videoidentplus.take.selfie.desc.2", SdkStrings.takeSelfieDesc2));
        } else {
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(
                    getApplicationContext(), "js.mobile.videoidentplus.take.image.desc", SdkStrings.takeImageDesc));
        }

        agentLayout5.setVisibility(View.VISIBLE);
        agentLayout6.setVisibility(View.GONE);

        retakeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoImage.setImageBitmap(null);
                // Re-entering with false sends showCaptureResult back through its failure branch.
                // That brings back the capture controls and the camera facing for this step.
                showCaptureStep(previousStep, false);
            }
        });

        // Confirm reports the same step that was just captured.
        confirmCaptureButton.setOnClickListener(view -> onCaptureRequested(previousStep, view));
    }

    /**
     * Configures the screen for one step. Every capture branch ends in showCaptureResult with the
     * same flag, so camera facing and retry/confirm layouts always follow the step. The step
     * number shown is 1 for the front side, 2 for the back side and 3 for the selfie.
     */
    public void showCaptureStep(CaptureTypes.CaptureStep currentStep, boolean wasSuccessful) {
        if (isDestroyed()) return;

        dismissDialog();
        constraintContainer.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);

        if (currentStep.equals(CaptureTypes.CaptureStep.idfrontside)) {
            minutesText.setText("1");
            arrowAnimation.setVisibility(View.GONE);
            loadingAnimation2.setVisibility(View.GONE);
            frontCheckAnimation.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            backIdContainer.setVisibility(View.VISIBLE);
            buttonLayout2.setVisibility(View.VISIBLE);

            if (!SdkConfig.hasAdditionalStep) {
                nfcLayout.setVisibility(View.GONE);
            } else {
                nfcLayout.setVisibility(View.VISIBLE);
            }

            agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.front.title", SdkStrings.takeFrontTitle));
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.front.desc", SdkStrings.takeFrontDesc));

            // The camera button starts disabled at half opacity. The callback passed to
            // playAnimation is what enables the matching button once the hint animation ends.
            cameraAnimation.setEnabled(false);
            ViewUtils.tint(Color.parseColor(getResources().getString(ColorRes.primaryColor)), cameraAnimation, "Primary");
            cameraAnimation.setAlpha(0.5f);

            setOverlayType(CaptureKind.Document);
            // Both ID-side animations use a fixed scale of 1.085. The selfie scale is read from a
            // dimension resource instead.
            cutoutOverlay.loadAnimation("animate_id_front_hand_zoom.json", 1.085f);
            cutoutOverlay.playAnimation(() -> enableSubmitButton());

            showCaptureResult(currentStep, wasSuccessful);

        } else if (currentStep.equals(CaptureTypes.CaptureStep.idbackside)) {
            logoImage.setImageBitmap(null);
            // Only java.lang.Error is caught here. It is logged and the step still continues,
            // while RuntimeExceptions propagate to the caller.
            try {
                cameraController.setFacing(CameraFacing.BACK);
            } catch (Error e) {
                AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Start camera preview failed", e);
            }

            arrowAnimation.setVisibility(View.VISIBLE);
            loadingAnimation2.setVisibility(View.GONE);
            frontCheckAnimation.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            backIdContainer.setVisibility(View.GONE);
            buttonLayout2.setVisibility(View.VISIBLE);

            if (!SdkConfig.hasAdditionalStep) {
                nfcLayout.setVisibility(View.GONE);
            } else {
                nfcLayout.setVisibility(View.VISIBLE);
            }

            minutesText.setText("2");
            agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.back.title", SdkStrings.takeBackTitle));
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.back.desc", SdkStrings.takeBackDesc));

            cameraAnimation.setEnabled(false);
            ViewUtils.tint(Color.parseColor(getResources().getString(ColorRes.primaryColor)), cameraAnimation, "Primary");
            cameraAnimation.setAlpha(0.5f);

            setOverlayType(CaptureKind.Document);
            cutoutOverlay.loadAnimation("animate_id_back_hand_zoom.json", 1.085f);
            cutoutOverlay.playAnimation(() -> enablePrimaryButton());

            showCaptureResult(currentStep, wasSuccessful);

        } else if (currentStep.equals(CaptureTypes.CaptureStep.face)) {
            logoImage.setImageBitmap(null);
            arrowAnimation.setVisibility(View.VISIBLE);
            loadingAnimation2.setVisibility(View.VISIBLE);
            frontCheckAnimation.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            backIdContainer.setVisibility(View.GONE);
            buttonLayout2.setVisibility(View.GONE);
            nfcLayout.setVisibility(View.VISIBLE);

            minutesText.setText("3");
            agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.selfie.title", SdkStrings.takeSelfieTitle));
            agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.selfie.desc.1", SdkStrings.takeSelfieDesc1));

            cameraAnimation.setEnabled(false);
            ViewUtils.tint(Color.parseColor(getResources().getString(ColorRes.primaryColor)), cameraAnimation, "Primary");
            cameraAnimation.setAlpha(0.5f);

            setOverlayType(CaptureKind.Selfie);
            ResourceFloatReader floatLoader = new ResourceFloatReader(this);
            float circleScale = floatLoader.readFloat(DividerResourceIds.dividerDimenRes);
            cutoutOverlay.loadAnimation("animate_selfie_blink.json", circleScale);
            cutoutOverlay.playAnimation(() -> enableActionButton());

            showCaptureResult(currentStep, wasSuccessful);

        } else if (currentStep.equals(CaptureTypes.CaptureStep.agent)) {
            // isActive2 is set as soon as the agent step is shown, before either waiting branch
            // runs.
            isActive2 = true;
            Analytics.trackEvent("Waiting for an agent screen shown", "EVENT_WAITING_FOR_AN_AGENT_SCREEN_SHOWN", "Waiting for an agent", "Screen", null);

            if (SdkConfig.isNetworkSlow) {
                showWaitingListDialog();

                // The feedback sheet is shown only when neither stored context is an
                // Activities_AgentFeedbackActivity. Unlike dismissFeedbackSheet, there is no null
                // check, so feedbackSheet must already exist.
                if (!(this.activityContext instanceof Activities_AgentFeedbackActivity)) {
                    if (!(this.context instanceof Activities_AgentFeedbackActivity)) {
                        feedbackSheet.show();
                    }
                }
            }

            cameraAnimation.setVisibility(View.GONE);
            // Entering the agent step always sets emailVerified to TRUE, whichever branch follows.
            SdkConfig.emailVerified = Boolean.TRUE;

            // Both branches stop the preview, hide the cutout overlay and show the agent layout.
            // Only the non-mirrored branch sets the step counters and hides
            // agentLayout5/agentLayout6.
            if (SdkConfig.isMirrored) {
                cameraController.stopPreview();
                cutoutOverlay.setVisibility(View.GONE);
                contentFrame.setBackgroundColor(0);
                contentFrame.setVisibility(View.VISIBLE);
                documentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                bottomLayout4.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.VISIBLE);

                if (this.activityContext instanceof Activities_VideoLiveStreamActivity_LIVESWITCH) {
                    ((Activities_VideoLiveStreamActivity_LIVESWITCH) this.activityContext).onAgentWaitingShown();
                }

                agentContainer.setVisibility(View.VISIBLE);
                agentLayout3.setVisibility(View.GONE);
                agentLayout5.setVisibility(View.GONE);
                agentInfoText.setVisibility(View.GONE);

                agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));
                // The same agent title goes on both agentNameText4 and agentTextLabel.
                agentTextLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));
                agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.1", SdkStrings.takeAgentDesc1));
                agentInfoText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.connecting", SdkStrings.connecting));

                // Mode 0 is Context.MODE_PRIVATE. Missing keys read as false and "nothing", so a
                // fresh install always takes the waiting-list path when isBackSide is true.
                preferences = getApplicationContext().getSharedPreferences("waiting", 0);
                SdkConfig.isSmsSent = preferences.getBoolean("receiveWaiting", false);
                SdkConfig.smsText = preferences.getString("receiveToken", "nothing");

                // The waiting list is only considered while nothing is stored for the current
                // transaction token. That means either receiveWaiting is false or receiveToken
                // differs from IDnowSDK.getTransactionToken(). The token must not be null because
                // equals is called on it.
                if (SdkConfig.isBackSide && (!SdkConfig.isSmsSent || !IDnowSDK.getTransactionToken().equals(SdkConfig.smsText))) {
                    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.1", SdkStrings.takeAgentDesc1));

                    // True once frameWidth seconds have passed since startTime2. For example, with
                    // frameWidth 30 and startTime2 at t0, it becomes true from t0 + 30000 ms.
                    boolean isWaitingScreen = (System.currentTimeMillis() - (SdkConfig.frameWidth * 1000)) >= this.startTime2;

                    // A forced waiting list skips every other check. Otherwise all of these must
                    // hold: back side set, no face detected, a redirect URL or the "SMS" step, and
                    // not finished. When redirectUrl is null, currentStepName is dereferenced, so
                    // it must not be null.
                    if ((SdkConfig.isBackSide && !SdkConfig.isFaceDetected && (SdkConfig.redirectUrl != null || SdkConfig.currentStepName.equals("SMS")) && !this.finished) || IDnowSDK.isForcedWaitingList()) {
                        // Reaching the time threshold or lastStatusCode at or above frameHeight
                        // opens the waiting list. A forced waiting list opens it regardless.
                        if (isWaitingScreen || SdkConfig.lastStatusCode >= SdkConfig.frameHeight || IDnowSDK.isForcedWaitingList()) {
                            AppLogger.logInfo("IDNOW_Activities_VideoLiveStreamActivity_Super", "Push notification panel opened.");
                            SdkConfig.errorCode = "WAITING SCREEN";
                            AppLogger.logEvent("COUNTLY LOG", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_SHOWN");
                            this.isActive2 = true;

                            // The no-argument Handler binds to the calling thread's Looper, so
                            // this must run on a thread that has one. The delay is frameWidth *
                            // 1000 ms, and the runnable does not check isDestroyed() when it
                            // fires.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setupWaitingListViews();
                                    Analytics.trackEvent("Waiting list screen shown", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_SHOWN", "Waiting list (Push notification)", "Screen", null);
                                }
                            }, SdkConfig.frameWidth * 1000);
                        }
                    }
                } else {
                    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.3", SdkStrings.takeAgentDesc3));
                }

            } else {
                cameraController.stopPreview();
                cutoutOverlay.setVisibility(View.GONE);
                contentFrame.setBackgroundColor(0);
                contentFrame.setVisibility(View.VISIBLE);
                documentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                bottomLayout4.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.VISIBLE);

                if (this.activityContext instanceof Activities_VideoLiveStreamActivity_LIVESWITCH) {
                    ((Activities_VideoLiveStreamActivity_LIVESWITCH) this.activityContext).onAgentWaitingShown();
                }

                arrowAnimation.setVisibility(View.VISIBLE);
                loadingAnimation2.setVisibility(View.VISIBLE);

                if (!SdkConfig.hasAdditionalStep) {
                    frontCheckAnimation.setVisibility(View.GONE);
                } else {
                    frontCheckAnimation.setVisibility(View.VISIBLE);
                }

                contentLayout.setVisibility(View.GONE);
                backIdContainer.setVisibility(View.GONE);
                buttonLayout2.setVisibility(View.GONE);
                nfcLayout.setVisibility(View.GONE);

                // The agent step number depends on the document type and on whether the additional step is shown
                if (!SdkConfig.hasAdditionalStep) {
                    // Worked numbers: without the additional step, a passport shows 2 and other
                    // documents show 3. With the additional step, each is one higher, giving 3 and
                    // 4.
                    if (SdkConfig.pendingOverlay == CaptureTypes.DocumentType.passport) {
                        minutesText.setText("2");
                        counterView.setText("2");
                    } else {
                        minutesText.setText("3");
                        counterView.setText("3");
                    }
                } else {
                    if (SdkConfig.pendingOverlay == CaptureTypes.DocumentType.passport) {
                        minutesText.setText("3");
                        counterView.setText("3");
                    } else {
                        minutesText.setText("4");
                        counterView.setText("4");
                    }
                }

                agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));

                preferences = getApplicationContext().getSharedPreferences("waiting", 0);
                SdkConfig.isSmsSent = preferences.getBoolean("receiveWaiting", false);
                SdkConfig.smsText = preferences.getString("receiveToken", "nothing");

                if (SdkConfig.isBackSide && (!SdkConfig.isSmsSent || !IDnowSDK.getTransactionToken().equals(SdkConfig.smsText))) {
                    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.1", SdkStrings.takeAgentDesc1));

                    boolean isWaitingScreen = (System.currentTimeMillis() - (SdkConfig.frameWidth * 1000)) >= this.startTime2;

                    // Unlike the mirrored branch, this one also requires isDebugOverlay to be
                    // false. It logs no separate "COUNTLY LOG" event before posting.
                    if ((SdkConfig.isBackSide && !SdkConfig.isDebugOverlay && !SdkConfig.isFaceDetected && (SdkConfig.redirectUrl != null || SdkConfig.currentStepName.equals("SMS")) && !this.finished) || IDnowSDK.isForcedWaitingList()) {
                        if (isWaitingScreen || SdkConfig.lastStatusCode >= SdkConfig.frameHeight || IDnowSDK.isForcedWaitingList()) {
                            AppLogger.logInfo("IDNOW_Activities_VideoLiveStreamActivity_Super", "Push notification panel opened.");
                            SdkConfig.errorCode = "WAITING SCREEN";
                            this.isActive2 = true;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setupWaitingListViews();
                                    Analytics.trackEvent("Waiting list screen shown", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_SHOWN", "Waiting list (Push notification)", "Screen", null);
                                }
                            }, SdkConfig.frameWidth * 1000);
                        }
                    }
                } else {
                    agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.3", SdkStrings.takeAgentDesc3));
                }

                agentLayout5.setVisibility(View.GONE);
                agentLayout6.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the document view's visibility and documentReady in step; change them only through
     * this method.
     */
    protected void setDocumentVisibility(int visibility, boolean ready) {
        this.documentView.setVisibility(visibility);
        this.documentReady = ready;
    }

    /**
     * Keeps agentLayout2's visibility and contractRefreshed in step.
     */
    protected void setSelfieVisibility(int visibility, boolean refreshed) {
        this.agentLayout2.setVisibility(visibility);
        this.contractRefreshed = refreshed;
    }

    /**
     * Posted to the main looper, so it may be called from any thread. Nothing changes when
     * faceMatched is true, and most changes also require isPreviewing.
     */
    public void updateCompletionView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!SdkConfig.faceMatched) {
                    if (SdkConfig.isPreviewing && !SdkConfig.isMirrored) {
                        // contentLayout2 is the only view here that is null-checked.
                        if (contentLayout2 != null) {
                            contentLayout2.setBackgroundDrawable(ContextCompat.getDrawable(activityContext, DrawableResources.completedStepBackground));
                        }

                        minutesText.setTextColor(activityContext.getResources().getColor(ColorRes.completedStepColor));
                        agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.eid.complete.title", SdkStrings.eidCompleteTitle));
                        agentNameText4.setTextColor(activityContext.getResources().getColor(ColorRes.completedStepColor));
                    } else if (SdkConfig.isPreviewing) {
                        agentLayout3.setVisibility(View.GONE);
                        agentContainer.setVisibility(View.VISIBLE);
                    }

                    if (SdkConfig.isPreviewing) {
                        agentNameText4.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.eid.complete.title", SdkStrings.eidCompleteTitle));
                        agentDesc3Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.desc.6", SdkStrings.takeAgentDesc6));
                        contentLayout.setVisibility(View.GONE);
                        backIdContainer.setVisibility(View.GONE);
                        buttonLayout2.setVisibility(View.GONE);
                        nfcLayout.setVisibility(View.GONE);

                        if (!SdkConfig.isMirrored) {
                            agentInfoText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Safe to call before the sheet has been created.
     */
    public void dismissFeedbackSheet() {
        if (feedbackSheet != null) {
            feedbackSheet.dismiss();
        }
    }

    /**
     * Each helper may be unset; an unset one is skipped.
     */
    public void stopRecorders() {
        if (this.completionHelper != null) {
            this.completionHelper.stop();
        }

        if (notifyView != null) {
            notifyView.disconnect();
        }
    }

    /**
     * Touches views directly, so it must run on the UI thread.
     */
    public void hideLoading() {
        loadingText.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
    }

    public void setupChatView() {
        // With chat disabled, none of the chat views are looked up or wired.
        if (!IDnowSDK.enableChat) {
            return;
        }

        // The null checks limit the lookup and the inset padding or margin to the first call.
        // Later calls reuse the same layouts.
        if (chatPanelLayout == null) {
            chatPanelLayout = (RelativeLayout) findViewById(ViewIds.chatLayout);
            InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(chatPanelLayout);
        }

        chatIconImage = (ImageView) findViewById(ViewIds.chatIcon);
        chatIconImage.setImageDrawable(getResources().getDrawable(DrawableResources.chatIcon));
        setTintedDrawable(chatIconImage, true, DrawableResources.chatIcon);


        chatFrameLayout = (FrameLayout) findViewById(ViewIds.chatIconFrame);
        chatProgressBar = findViewById(ViewIds.chatProgressBar);
        chatFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                onChatOpenClicked(Activities_VideoLiveStreamActivity_Super.this);
            }
        });

        accountLayout3 = (RelativeLayout) findViewById(ViewIds.chatHeaderLayout);

        if (contentLayout2 == null) {
            contentLayout2 = (LinearLayout) findViewById(ViewIds.contentLayout);
            InsetsHelper.INSTANCE.applyBarsAndCutoutMargin(contentLayout2);
        }

        if (chatBarLayout == null) {
            chatBarLayout = (RelativeLayout) findViewById(ViewIds.chatBarLayout);
        }
        rootLayout = (RelativeLayout) findViewById(ViewIds.rootLayout);
        bottomLayout3 = (RelativeLayout) findViewById(ViewIds.bottomLayout3);
        chatContainer = chatPanelLayout;
        chatOpenButtonContainer = chatBarLayout;

        chatMessageListView = (ListView) findViewById(ViewIds.chatMessageList);
        unreadBadgeLayout = (RelativeLayout) findViewById(ViewIds.unreadBadgeLayout);
        chatInputEditText =  (EditText) findViewById(ViewIds.chatInput);
        chatInputEditText.setHint(SdkStrings.getString(
                getApplicationContext(),
                "js.mobile.ident.chat.enter.msg",
                SdkStrings.CHAT_ENTER_MSG_DEFAULT
        ));

        final ChatSendCallback chatCallback = new ChatSendCallback() {
            @Override
            public void onSendSuccess() {
                onChatMessageSent(Activities_VideoLiveStreamActivity_Super.this);
                if (chatProgressBar != null) {
                    chatProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSendFailure() {
                if (chatProgressBar != null) {
                    chatProgressBar.setVisibility(View.GONE);
                }
                ViewUtils.showMessageDialog(
                        Activities_VideoLiveStreamActivity_Super.this,
                        SdkStrings.getString(
                                getApplicationContext(),
                                "js.mobile.chat.send.msg.failure",
                                SdkStrings.CHAT_SEND_FAILURE_DEFAULT
                        ),
                        (dialog, which) -> {}
                );
            }
        };

        chatInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the send action sends. Returning true consumes every editor action, so the
                // keyboard's default handling never runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }

                    // The progress bar stays visible until the send callback hides it, on success
                    // or on failure.
                    chatProgressBar.setVisibility(View.VISIBLE);
                    identService.sendChatMessage(
                            getChatInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString(),
                            chatCallback
                    );
                }

                return true;
            }
        });

        unreadCountView = (TextView) findViewById(ViewIds.unreadCountText);
        chatInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editableText) {
                scrollToLastItem();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String inputText = getChatInputEditText(
                        Activities_VideoLiveStreamActivity_Super.this
                ).getText().toString();

                // The active send icon and its tint are used only while the input holds text. An
                // empty input switches back to the inactive icon without tint.
                if (inputText.length() > 0) {
                    getSendIconView(Activities_VideoLiveStreamActivity_Super.this).setImageDrawable(
                            getResources().getDrawable(DrawableResources.sendIconActive)
                    );
                    setTintedDrawable(
                            getSendIconView(Activities_VideoLiveStreamActivity_Super.this),
                            true,
                            DrawableResources.sendIconActive
                    );
                } else {
                    getSendIconView(Activities_VideoLiveStreamActivity_Super.this).setImageDrawable(
                            getResources().getDrawable(DrawableResources.sendIconInactive)
                    );
                }
            }
        });

        // The chat bar is made visible only when the configuration does not hide it.
        // returnToSigning hides it again.
        if (!SdkConfig.chatBarHidden) {
            chatBarLayout.setVisibility(View.VISIBLE);
        }

        sendIconView = (ImageView) findViewById(ViewIds.sendButton);
        sendIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                chatProgressBar.setVisibility(View.VISIBLE);
                identService.sendChatMessage(
                        getChatInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString(),
                        chatCallback
                );
            }
        });

        // The adapter shares the list that incoming messages are appended to, so
        // notifyDataSetChanged is enough to show new items.
        chatAdapter = new ChatMessageAdapter(this, pendingItems2);
        chatMessageListView.setAdapter(chatAdapter);

        chatToggleImage = (ImageView) findViewById(ViewIds.chatToggleButton);
        setTintedDrawable(chatToggleImage, false, DrawableResources.chatToggleIcon);
        chatToggleImage.setOnClickListener(clickedView ->
                onChatToggleClicked(clickedView)
        );
    }

    public void returnToSigning(String eventName) {
        ((Activities_VideoLiveStreamActivity_Super) context).signatureOverlay.setBackgroundViewColor(0);

        if (IDnowSDK.enableChat && chatBarLayout != null) {
            chatBarLayout.setVisibility(View.GONE);
        }

        // When the back button has a UI override, its background and text colour strings are
        // applied to the next button, which serves as the back button here.
        if (SdkConfig.uiOverridesEnabled && SdkConfig.overriddenUIElements
                .containsKey(IDnowSDK.OverridableUIElement.E_SIGNING_DOCUSIGN_BACK_BUTTON)) {
            ViewUtils.applyButtonStyle(
                    signatureOverlay.getButtonNext(),
                    (String) ((Map) SdkConfig.overriddenUIElements
                            .get(IDnowSDK.OverridableUIElement.E_SIGNING_DOCUSIGN_BACK_BUTTON))
                            .get(SdkConfig.OverlayLayer.BACKGROUND),
                    (String) ((Map) SdkConfig.overriddenUIElements
                            .get(IDnowSDK.OverridableUIElement.E_SIGNING_DOCUSIGN_BACK_BUTTON))
                            .get(SdkConfig.OverlayLayer.TEXT)
            );
        }

        signatureOverlay.setContentViewVisible(false);
        bottomLayout.setVisibility(View.GONE);

        signatureOverlay.setShowContractTextViewVisible(false);
        signatureOverlay.setBufferViewVisible(false);
        signatureOverlay.getButtonNext().setPressed(false);

        signatureOverlay.resetContentView();
        signatureOverlay.getPdfWebView().setMarginBottom(72);
        signatureOverlay.getButtonNext().setEnabled(true);
        signatureOverlay.getButtonNext().setText(SdkStrings.getString(
                getApplicationContext(),
                "js.mobile.ident.esign.back.signing",
                SdkStrings.ESIGN_BACK_SIGNING_DEFAULT
        ));
        signatureOverlay.setSignatureButtonViewVisible(false);

        // A resultCode of 1 only hides the sign contract view. Values above 1 switch to the
        // document layout with buttons. Zero or negative values leave both as they are.
        if (resultCode == 1) {
            signatureOverlay.getSignContractView().setVisibility(View.GONE);
        } else if (resultCode > 1) {
            signatureOverlay.setESigningNativeContainerVisible(false);
            contractWebView.setVisibility(View.GONE);
            signatureOverlay.setButtonViewVisible(true);
            documentLayout.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each call, so the next button always carries the latest
        // event name.
        signatureOverlay.getButtonNext().setOnClickListener(v -> onReturnButtonClicked(eventName, v));
    }

    public void onFragmentAttached(Fragment fragment) {
        // Only capture fragments are attached to this activity. Other fragments are ignored.
        if (fragment instanceof CaptureFragment) {
            CaptureFragment.attach(this);
        }
    }

    public void clearSignatureContract() {
        signatureOverlay.getPdfWebView().clearDocument();
        clearSignature();
    }

    public void onChatMessageReceived(Models_ChatMessage message) {
        // Every message is stored, so the list is complete when the chat panel is opened later.
        pendingItems2.add(message);

        // Only a visible chat panel refreshes the list. Otherwise the text is shown as a toast,
        // and the unread badge counts up and gets the active tint.
        if (chatPanelLayout != null && chatPanelLayout.getVisibility() == View.VISIBLE) {
            if (chatMessageListView != null && chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
                scrollToLastItem();
            }
        } else {
            Toast toast = Toast.makeText(this, message.getText(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            currentStep += 1;
            // The count is turned into a string first, because setText with an int would be read
            // as a resource id.
            unreadCountView.setText("" + currentStep);
            unreadBadgeLayout.setVisibility(View.VISIBLE);
            setTintedDrawable(chatToggleImage, true, DrawableResources.chatToggleIcon);
        }
    }

    public void finishIdentification(int result) {
        // Only a successful result (2) leads to the stored identity screen, and only once per
        // activity. The flag set next stops a second call from taking this path again.
        if (SdkConfig.storedIdentityEnabled && !autoSignEnabled
                && result == 2 && !SdkConfig.storedIdentitySkipped) {
            autoSignEnabled = true;
            Intent autoStoredIdentityIntent = new Intent(this, StoredIdentityActivity.class);
            if (SdkConfig.clearActivityStack) {
                autoStoredIdentityIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
            }
            autoStoredIdentityIntent.putExtra("identification_successful", true);
            autoStoredIdentityIntent.putExtra("response_code", result);
            // The task is finished before the next screen starts. With clearActivityStack the
            // NEW_TASK and CLEAR_TASK flags then open that screen in a fresh task without history.
            finishAndRemoveTask();
            startActivity(autoStoredIdentityIntent);
            return;
        }

        Intent videoStreamResultIntent = new Intent(this, Activities_ResultActivity.class);
        // Success is signalled only for result 2. Every other code is passed on as a failure
        // together with its raw value.
        videoStreamResultIntent.putExtra("identification_successful", result == 2);
        videoStreamResultIntent.putExtra("response_code", result);

        ResultErrorCode resultError = IDnowSDK.getInstance().getResultErrorCode();
        // Without a stored error code, the result screen still receives a code: identification
        // failed.
        if (resultError == null) {
            resultError = ResultErrorCode.IDnowErrorIdentificationFailed;
            IDnowSDK.getInstance().setResultErrorCode(null);
        }

        videoStreamResultIntent.putExtra("resultErrorCode", resultError);
        // The cancel flag sent to the result screen is the cameraActive state.
        videoStreamResultIntent.putExtra("userCanceled", cameraActive);
        if (SdkConfig.clearActivityStack) {
            videoStreamResultIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
        }

        // The result goes to the SDK listener and also to setResult. setResult has to run before
        // finishing so that a caller started for result receives it.
        IDnowSDK.getInstance().deliverResult(result, videoStreamResultIntent);
        setResult(result, videoStreamResultIntent);

        finishAndRemoveTask();
        startActivity(videoStreamResultIntent);
    }

    public void setupAccountForgotDialog(final Dialog dialog, final Context context) {
        errorTitleText = dialog.findViewById(ViewIds.accountForgotTitle);
        agentHeaderText = dialog.findViewById(ViewIds.accountForgotInstruction);
        cancelWaitButton = dialog.findViewById(ViewIds.continueWithIdentificationButton);
        abortButton2 = dialog.findViewById(ViewIds.accountForgotAbortButton);

        cancelWaitButton.setBackgroundResource(DrawableResources.continueButtonBackground);
        abortButton2.setBackgroundResource(DrawableResources.abortButtonBackground);

        // These texts are passed a null default, so they depend on the keys being present in the
        // string set.
        errorTitleText.setText(SdkStrings.getString(this, "js.signing.accountForgot.headline", null));
        agentHeaderText.setText(SdkStrings.getString(this, "js.signing.accountForgot.instruction", null));
        cancelWaitButton.setText(SdkStrings.getString(this, "js.signing.accountForgot.btn.continueWithIdentification", null));
        abortButton2.setText(SdkStrings.getString(this, "js.signing.abort", null));

        cancelWaitButton.setOnClickListener(clickedView ->
                finishAndExit(dialog, context, clickedView)
        );

        abortButton2.setOnClickListener(clickedView -> dialog.dismiss());
    }

    public void reloadPage() {
        startCountdown();
    }

    public void setupPhoneNumberDialog(
            final Dialog dialog,
            final Context context,
            final Dialog parentDialog,
            final WebView webView
    ) {
        TextView errorTitleText = dialog.findViewById(ViewIds.accountInformationTitle);
        TextView errorText = dialog.findViewById(ViewIds.accountInformationHint);
        final EditText phoneInput =  dialog.findViewById(ViewIds.accountInformationInput);
        Button continueButton = dialog.findViewById(ViewIds.accountInformationContinueButton);
        Button abortButton =  dialog.findViewById(ViewIds.accountInformationAbortButton);
        Button checkContractButton =  dialog.findViewById(ViewIds.checkContractButton);
        checkContractButton.setText(SdkStrings.getString(
                context,
                "js.signature.check.contract",
                SdkStrings.CHECK_CONTRACT_DEFAULT
        ));

        TextView goToRegister = dialog.findViewById(ViewIds.createAccountLink);

        phoneInput.setBackgroundResource(DrawableResources.inputFieldBackground);
        continueButton.setBackgroundResource(DrawableResources.continueButtonBackground);
        abortButton.setBackgroundResource(DrawableResources.abortButtonBackground);

        errorTitleText.setText(SdkStrings.getString(this, "js.signing.accountForgot.headline", null));
        errorText.setText(SdkStrings.getString(this, "js.signing.accountInformation.hint.noRegistration", null));

        continueButton.setText(SdkStrings.getString(this, "js.signing.continue", null));
        abortButton.setText(SdkStrings.getString(this, "js.signing.abort", null));

        // Stored account data prefills the phone field only when it is non-empty. Otherwise the
        // configured phone number is used.
        if (SdkConfig.accountDataStored && !SdkConfig.storedAccountData.equals("")) {
            setupMaskedContactField(phoneInput, "PHONE");
        } else {
            phoneInput.setText(SdkConfig.stepTag);
        }

        phoneInput.setHint(SdkStrings.getString(this, "js.signing.accountInformation.help.phone", null));
        goToRegister.setText(SdkStrings.getString(this, "js.signing.accountInformation.createAccount.link", null));

        if (SdkConfig.contractPreviewHidden) {
            checkContractButton.setVisibility(View.GONE);
        }

        // Returning to the contract clears both signing flags before the overlay is reset, so a
        // later continue starts a new request.
        checkContractButton.setOnClickListener(clickedView -> {
            dialog.dismiss();
            SdkConfig.signingRequestActive = false;
            SdkConfig.signingAccountConfirmed = false;

            Activities_VideoLiveStreamActivity_Super activity = (Activities_VideoLiveStreamActivity_Super) context;
            activity.signatureOverlay.setBackgroundViewColor(0);
            activity.returnToSigning("UPDATE");
        });

        goToRegister.setOnClickListener(clickedView -> {
            dialog.dismiss();
            ViewUtils.loadPage(context, "REGISTER", dialog, webView);
        });

        continueButton.setOnClickListener(new View.OnClickListener() {

            private void showContract(Context context, WebView webView) {
                // Marks the signing request active and clears the loading state. The contract text
                // and buffer views are shown only when the contract preview is not hidden.
                SdkConfig.signingRequestActive = true;
                getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewVisibility(false);
                getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarLoadingContractVisible(false);
                getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarHeadlineVisible(false);
                getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarDescriptionVisible(false);
                if (!SdkConfig.contractPreviewHidden) {
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setShowContractTextViewVisible(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBufferViewVisible(true);
                }

                //Load contract
                webView.loadUrl(SdkConfig.contractUrl);
                applyWebViewClient(Activities_VideoLiveStreamActivity_Super.this, webView);

            }

            private void postShowContract(WebView webView, Context context) {
                // Posting to the web view runs showContract on the UI thread. That thread is the
                // one that may touch the overlay views and the web view.
                webView.post(() -> showContract(context, webView));
            }

            @Override
            public void onClick(View v) {
                // a masked ("***") value keeps the number stored before
                if (!phoneInput.getText().toString().contains("***")) {
                    SdkConfig.signingPhoneNumber = phoneInput.getText().toString();
                }

                String phoneNumber = SdkConfig.signingPhoneNumber;
                // Drops the first character, which the check below requires to be "+":
                // "+491701234567" leaves "491701234567" to match against digits. An empty number
                // gives "".
                String digits = phoneNumber != null && !phoneNumber.isEmpty() ? phoneNumber.substring(1) : "";

                // An empty number stops here with the presence error, before any verification is
                // started.
                if (phoneNumber.equals("")) {
                    ViewUtils.showMessage(context, "js.signing.mobilenumber.presence");
                    return;
                }

                // The number is accepted only as "+" followed by one or more digits. A lone "+",
                // spaces or dashes fail the pattern and show the format error.
                if (phoneNumber.startsWith("+") && digits.matches("[0-9]+")) {
                    SdkConfig.signingRequestActive = true;
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewVisibility(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarLoadingContractVisible(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarHeadlineVisible(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarDescriptionVisible(true);


                    RetryAction action = () -> postShowContract(webView, context);


                    // The controller is created lazily from the application context when this
                    // dialog is used before any call set it up.
                    if (Activities_VideoLiveStreamActivity_Super.this.identService == null) {
                        Context applicationContext = context.getApplicationContext();
                        identService = new CameraPreviewController(applicationContext);
                    }

                    // The retry action is handed to the verification call. It posts showContract,
                    // which loads the contract into the given web view.
                    identService.startVerification(context, phoneNumber, dialog, action);

                    // The failure flag is read right after verification is started. When it is
                    // set, every overlay element switched on above is hidden again and the signing
                    // request is marked inactive.
                    if (SdkConfig.signingRequestFailed) {
                        SdkConfig.signingRequestActive = false;
                        getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewVisibility(false);
                        getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setShowContractTextViewVisible(false);
                        getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBufferViewVisible(false);
                        getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarLoadingContractVisible(false);
                        getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarHeadlineVisible(false);
                        getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarDescriptionVisible(false);
                    }
                    return;
                }

                ViewUtils.showMessage(context, "js.signing.mobilenumber.format");
            }
        });

        abortButton.setOnClickListener(clickedView -> ViewUtils.dismissDialog(context, dialog));
    }

    public void showExplanation() {
        if (explanationEnabled) {
            // The explanation for step 1 is shown only when explanations are enabled. Chat is
            // switched off either way.
            updateStateView(1);
            explanationView.setTextViewExplanationContentText(SdkStrings.getExplanationText(this, 1));
            explanationView.setTextViewExplanationTitleText(SdkStrings.getExplanationHeadline(this, 1));
        }

        chatEnabled = false;
    }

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
      setupMaskedContactField(emailField2, "EMAIL");
    } else {
      emailField2.setText(SdkConfig.uploadToken);
    }

    // lastUrl is read only when isRecordingAudio is true, because && short-circuits, so it must be
    // non-null in that case.
    if (SdkConfig.isRecordingAudio && !SdkConfig.lastUrl.equals("")) {
      setupMaskedContactField(dateField, "PHONE");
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
      ViewUtils.loadPage(context, "UPDATE", accountDialog, btnS);
    });
    retryButton.setOnClickListener((v) -> submitRegistration(context, btnS, accountDialog, v));
    // uploadUrl is set to REGISTER before abortSigning runs, so that code sees the new value.
    abortButton.setOnClickListener((v) -> {
      SdkConfig.uploadUrl = "REGISTER";
      ViewUtils.dismissDialog(context, accountDialog);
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

  /**
   * Inflates the live stream layout and wires all views, texts and listeners. It must run on the
   * UI thread after context is set. Each call inflates the layout again and replaces the views
   * found before.
   */
  public void initViews() {
    setContentView(LayoutIds.videoLiveStream);

    completeIdentificationView = findViewById(ViewIds.completeIdentificationView);
    signatureOverlay = findViewById(ViewIds.eSignatureOverlay);
    statusProgressBar = findViewById(ViewIds.statusProgressBar);
    documentLayout = findViewById(ViewIds.documentLayout);
    loadingBar = findViewById(ViewIds.loadingBar);
    agentWaitingPanel = findViewById(ViewIds.agentWaitingPanelId);
    setupSignatureView();
    setupChatView();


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
    // The code-entry screen of showCodeEntry and the intro and contact form it replaces.
    codeEntryLayout = findViewById(ViewIds.codeEntryLayout);
    codeDescriptionText = findViewById(ViewIds.codeDescription);
    resendCodeLayout = findViewById(ViewIds.resendCodeLayout);
    resendCodeText = findViewById(ViewIds.resendCodeText);
    introView = findViewById(ViewIds.introView);
    contactFormView = findViewById(ViewIds.contactFormView);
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
          feedbackSheet.show();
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
      setHeightFraction(lowerPanel, 0.5);
      setHeightFraction(upperPanel, 0.7);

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
    ViewUtils.applyButtonStyle(requestCodeButton);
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
              SdkConfig.uploadToken = getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString();
            }else{
              getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).setText(SdkConfig.storedEmail);
            }
          }

          if(getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this) != null){
            if(!getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().contains("***")) {
              SdkConfig.stepTag = getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString();
            }else{
              getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).setText(SdkConfig.storedPhoneNumber);
            }
          }
        }else{
          // At most one value is copied per tap. The phone field is compared only when the email
          // field already equals SdkConfig.uploadToken.
          if(!getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().equals(SdkConfig.uploadToken)) {
            SdkConfig.uploadToken = getCodeInputEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString();
          }else{
            if(!getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().equals(SdkConfig.stepTag)) {
              SdkConfig.stepTag = getSurnameEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString();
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
          tanHintText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", SdkConfig.stepTag));
          tanHintTextSecondary.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", SdkConfig.stepTag));
          requestAgainMessageText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.identcode.request.again.sms.message", SdkStrings.requestAgainSmsMessage));
        }
        else
        {
          tanHintText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.identcode.receive.tan.email.message", SdkStrings.receiveTanEmailMessage).replace("xxx", SdkConfig.uploadToken));
          tanHintTextSecondary.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.identcode.receive.tan.email.message", SdkStrings.receiveTanEmailMessage).replace("xxx", SdkConfig.uploadToken));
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
    ViewUtils.applyButtonStyle(confirmCodeButton);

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
    codeInput.setOnEditorActionListener(this::onDoneEditorAction);
    codeInput.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
      }

      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start,
                                int before, int count) {
        // The confirm button is enabled only while the field has text. applyButtonStyle then
        // redraws the button to match.
        confirmCodeButton.setEnabled(s.length() != 0);
        ViewUtils.applyButtonStyle(confirmCodeButton);
      }
    });
    requestCodeTitleText = findViewById(ViewIds.codeTitle);


    requestCodeTitleText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.request.title", SdkStrings.identCodeRequestTitleHeader));

    phoneNumberTitleText = findViewById(ViewIds.phoneNumberTitle);
    phoneNumberTitleText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.phone.number.title", SdkStrings.phoneNumberTitle));
    phoneInput = findViewById(ViewIds.phoneInput);
    phoneInput.setBackgroundResource(DrawableResources.inputBackground);
    phoneHintText = findViewById(ViewIds.phoneHint);
    emailHintText = findViewById(ViewIds.emailHint);
    cameraPreviewContainer = findViewById(ViewIds.cameraPreviewContainer);
    if (emailInput != null) {

      emailInput.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.phone.number.placeholder", SdkStrings.phoneNumberPlaceholder));
    }

    // Only a non-empty number is masked. An empty one is shown as is. SdkConfig.stepTag must
    // not be null, since equals is called on it.
    if (SdkConfig.maskPersonalData) {
      if (!de.valvidex.sdk.SdkConfig.stepTag.equals("")) {
        phoneInput.setText(ActivityNavigator.maskPhoneNumber(de.valvidex.sdk.SdkConfig.stepTag));
      } else {
        phoneInput.setText(de.valvidex.sdk.SdkConfig.stepTag);
      }
    } else {
      phoneInput.setText(de.valvidex.sdk.SdkConfig.stepTag);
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
          ViewUtils.applyButtonStyle(getNextButton(Activities_VideoLiveStreamActivity_Super.this));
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
      emailInput.setText(ActivityNavigator.maskEmail(de.valvidex.sdk.SdkConfig.uploadToken));
      setupMaskedContactField(emailInput, "EMAIL");
    } else {
      emailInput.setText(de.valvidex.sdk.SdkConfig.uploadToken);
    }
    bindViewsAndListeners();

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
      ViewUtils.tint(-1, logoAnimation, "SecondaryVariant");
    } else {
      ViewUtils.tint(ColorRes.logoTint, logoAnimation, "SecondaryVariant");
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
    // The waiting pages with their dots; each page's end comes back through onPageReady, which
    // counts frameWidth from this start of the wait.
    ViewPager waitingPager = findViewById(ViewIds.waitingPager);
    waitingPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    ((CircleIndicator) findViewById(ViewIds.waitingIndicator)).setViewPager(waitingPager);
    waitStartTime = System.currentTimeMillis();

    // The primary hint gets the saved number and the secondary hint gets the masked one. An empty
    // number skips masking.
    if (SdkConfig.maskPersonalData && !SdkConfig.stepTag.equals("")) {
      tanHintText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", getSavedPhoneNumber()));
      tanHintTextSecondary.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", ActivityNavigator.maskPhoneNumber(SdkConfig.stepTag)));
    } else {
      tanHintText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", SdkConfig.stepTag));
      tanHintTextSecondary.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.ident.tan.hint.text.sms", SdkStrings.tanHintTextSms).replace("xxx", SdkConfig.stepTag));
    }

    enterCodeText.setText(SdkStrings.getMessageOrDefault(this.getApplicationContext(), "js.mobile.videoident.identcode.enter.code", SdkStrings.enterCode));

    // The reverse replace only finds the value if it is the same string that was substituted. If
    // SdkConfig changed in between, the hint keeps the old text.
    View.OnClickListener sendCodeListener = new View.OnClickListener() {
      public void onClick(View view) {
        if (!SdkConfig.tanChannelSelectable && SdkConfig.emailTanEnabled) {
          if (de.valvidex.sdk.SdkConfig.maskPersonalData && !SdkConfig.uploadToken.equals("")) {
            tanHintText.setText(tanHintText.getText().toString().replace(getSavedEmail(), "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(ActivityNavigator.maskEmail(SdkConfig.uploadToken), "xxx"));
          } else {
            tanHintText.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.uploadToken, "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.uploadToken, "xxx"));
          }
        }

        // The same condition picks the email texts in the request handler, so the value restored
        // here is the one substituted there.
        if (de.valvidex.sdk.SdkConfig.tanChannelSelectable && de.valvidex.sdk.SdkConfig.emailTanEnabled && isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this)) {
          if (SdkConfig.maskPersonalData && !SdkConfig.uploadToken.equals("")) {
            tanHintText.setText(tanHintText.getText().toString().replace(getSavedEmail(), "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(ActivityNavigator.maskEmail(SdkConfig.uploadToken), "xxx"));
          } else {
            tanHintText.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.uploadToken, "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.uploadToken, "xxx"));
          }
        } else {
          if (SdkConfig.maskPersonalData && !getSavedPhoneNumber().equals("")) {
            tanHintText.setText(tanHintText.getText().toString().replace(getSavedPhoneNumber(), "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(ActivityNavigator.maskPhoneNumber(SdkConfig.stepTag), "xxx"));
          } else {
            tanHintText.setText(tanHintText.getText().toString().replace(SdkConfig.stepTag, "xxx"));
            tanHintTextSecondary.setText(tanHintText.getText().toString().replace(de.valvidex.sdk.SdkConfig.stepTag, "xxx"));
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

    // Sign starts off and Cancel asks to abort. The sign button's handler is then the one below
    // (onResetClicked), which sends the drawn signature in place of onSignNextClicked.
    setupSignButtons();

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
    runOnUiThread(() -> refreshSignatureOverlay());


  }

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

        ImageView searchButton = findViewById(ViewIds.searchButton);

        this.inputField = findViewById(ViewIds.searchInput);

        documentList = findViewById(ViewIds.documentList);

       this.documentFrame = findViewById(ViewIds.documentFrame);
       this.notListedText = findViewById(ViewIds.notListedText);

       this.documentText = findViewById(ViewIds.documentText);
       this.idSelectionText = findViewById(ViewIds.idSelectionText);


        documentList.setLayoutManager(new CustomLinearLayoutManager(this));


        this.checkAnimation = findViewById(ViewIds.checkAnimation);
        this.codeLabel = findViewById(ViewIds.codeLabel);

        cancelText = findViewById(ViewIds.cancelText);
        // Next button
        nextButton2 = findViewById(ViewIds.nextButton);

        optionLayout = findViewById(ViewIds.searchLayout);

        this.actionLayout = findViewById(ViewIds.listLayout);

        this.classificationTitleText = findViewById(ViewIds.classificationTitle);

        this.logoAnimation = findViewById(ViewIds.logoAnimation);



        this.classificationTitleText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.classification.title", SdkStrings.classificationTitle));

        this.idSelectionText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.videoidentplus.classification.idselection", SdkStrings.classificationIdSelection));

        this.inputField.setHint(SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.ident.search.text", SdkStrings.searchText));

        this.documentText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.videoidentplus.classification.document", SdkStrings.classificationDocument));

        this.notListedText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),"js.mobile.videoidentplus.not.listed", SdkStrings.notListed));

        logoAnimation.setAnimation("static_logo.json");

        // The logo animation is loaded either way, and only its visibility follows the SDK flag.
        if (IDnowSDK.getShowIDnowLogo())
            logoAnimation.setVisibility(View.VISIBLE);
        else
            logoAnimation.setVisibility(View.GONE);

        // Expired documents tint the logo white instead of the secondary-variant colour.
        if (SdkConfig.docExpired){
            ViewUtils.tint(Color.WHITE, logoAnimation, "SecondaryVariant");

        } else {
            ViewUtils.tint(ColorRes.secondaryVariant, logoAnimation, "SecondaryVariant");

        }


        nextButton2.setOnClickListener(this::onCancelCallClicked);

        actionLayout.setBackgroundColor(Color.TRANSPARENT);
        optionLayout.setBackground(activityContext.getDrawable(DrawableResources.searchBackground));

        DividerItemDecoration divider = new DividerItemDecoration(
                documentList.getContext(),
                DividerItemDecoration.VERTICAL
        );
        divider.setDrawable(ContextCompat.getDrawable(activityContext, DrawableResources.listDivider));
        documentList.addItemDecoration(divider);

        searchButton.setOnClickListener(new View.OnClickListener() {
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
        documentList.setVisibility(View.GONE);
        chatAdapterHolder = new SuggestionAdapter(this, (ArrayList) CaptureTypes.getItems(this));
        // activityContext must be assigned before initViews2 runs and must implement
        // SuggestionAdapter.SelectionListener. Otherwise this cast throws, and the getDrawable
        // calls above fail on null.
        chatAdapterHolder.setListener((SuggestionAdapter.SelectionListener) activityContext);
        documentList.setAdapter(chatAdapterHolder);


        notListedText.setOnClickListener(this::showAccountLayout);


        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit, including deleting to empty, shows the list. Nothing in this class
                // hides it again.
                documentList.setVisibility(View.VISIBLE);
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

        inputField.setOnEditorActionListener((v, actionId, event) -> onDoneEditorAction(v, actionId, event));


        documentFrame.setVisibility(View.GONE);
        documentText.setVisibility(View.GONE);
        // The document search's field shows, focused, with the search that it filters.
        setupInputLayout();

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
            SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.ERROR.getValue());
            SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.INFO.getValue());
            throw new RuntimeException(e);
        }
    }

	/**
	 * This builds the rerouting bottom sheet and wires its buttons. It then binds and prepares the
	 * capture screen, including the reuse of stored images when the flags allow it.
	 */
	public void showReroutingDialog() {

		// The click handlers and the instanceof test near the end read this field, so it has to be
		// assigned before anything else.
		activityContext = this;
		View sheetView = getLayoutInflater().inflate(de.valvidex.sdk.LayoutIds.reroutingSheet, null);
		bottomSheet = new BottomSheetDialog(activityContext, de.valvidex.sdk.ResourceIdsSecondary.extraResIdC);
		bottomSheet.setContentView(sheetView);

		closeButton = (ImageButton) sheetView.findViewById(de.valvidex.sdk.ViewIds.closeButton);
		headlineTextView = (TextView) sheetView.findViewById(de.valvidex.sdk.ViewIds.headlineTextView);
		agentWaitingHeader = (TextView) sheetView.findViewById(de.valvidex.sdk.ViewIds.agentWaitingHeader);
		cancelHintText = (TextView) sheetView.findViewById(de.valvidex.sdk.ViewIds.cancelHintText);
		nextButton = (Button) sheetView.findViewById(de.valvidex.sdk.ViewIds.nextButton);


		headlineTextView.setText(de.valvidex.sdk.util.SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.rerouting.title", de.valvidex.sdk.util.SdkStrings.reroutingTitle));
		agentWaitingHeader.setText(de.valvidex.sdk.util.SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.rerouting.desc", de.valvidex.sdk.util.SdkStrings.reroutingDesc));
		cancelHintText.setText(de.valvidex.sdk.util.SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.rerouting.continue", de.valvidex.sdk.util.SdkStrings.reroutingContinue));
		nextButton.setText(de.valvidex.sdk.util.SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoident.rerouting.eid", de.valvidex.sdk.util.SdkStrings.reroutingEid));


		// Switch the identification over to the eID flow
		nextButton.setOnClickListener(v -> {
			// Connectivity is checked before the sheet is dismissed. An offline tap leaves the
			// sheet open and only shows the network error.
			if (de.valvidex.sdk.util.ActivityNavigator.isNetworkAvailable(activityContext)) {
				bottomSheet.dismiss();

				EidConfig eidConfig = new EidConfig();
				eidConfig.apiHost = de.valvidex.sdk.SdkConfig.server.getApiHost(de.valvidex.sdk.IDnowSDK.getTransactionToken());
				eidConfig.companyId = de.valvidex.sdk.IDnowSDK.getCompanyId();
				eidConfig.transactionToken = de.valvidex.sdk.IDnowSDK.getTransactionToken();

				// Only NoClassDefFoundError is handled here. Any other exception raised while
				// configuring the eID SDK propagates out of the click listener.
				try {
					de.valvidex.android.eid.eIDSdk.setDarkModeEnabled(SdkConfig.docExpired);
					de.valvidex.android.eid.eIDSdk.getInstance().initialize(Activities_VideoLiveStreamActivity_Super.this);
					de.valvidex.android.eid.eIDSdk.setIDnowSDKEndpoint(eidConfig.getEndpoint());
					de.valvidex.android.eid.eIDSdk.setCompanyId(eidConfig.getCompanyId());
					de.valvidex.android.eid.eIDSdk.setTransactionToken(eidConfig.getTransactionToken());
					de.valvidex.android.eid.eIDSdk.setAppkey(de.valvidex.sdk.SdkConfig.callbackUrl);
					de.valvidex.android.eid.eIDSdk.setAppURL(de.valvidex.sdk.SdkConfig.sessionUrl);
					de.valvidex.android.eid.eIDSdk.setEnableEIDQES(de.valvidex.sdk.SdkConfig.isRetryEnabled);
					de.valvidex.android.eid.eIDSdk.setPhoneNumber(de.valvidex.sdk.SdkConfig.stepTag);
					de.valvidex.android.eid.eIDSdk.setModels_clientInfoLanguage(de.valvidex.sdk.util.ActivityNavigator.getLanguage());
					de.valvidex.android.eid.eIDSdk.setShowTermsConditionsEID(de.valvidex.sdk.IDnowSDK.isShowTermsConditionsEID(), context);
					de.valvidex.android.eid.eIDSdk.setShowPoweredBy(de.valvidex.sdk.SdkConfig.isEditing);
					de.valvidex.android.eid.eIDSdk.setShowIDnowLogo(de.valvidex.sdk.SdkConfig.hasError);
					de.valvidex.android.eid.eIDSdk.setAuthadaStagingUrl(de.valvidex.sdk.SdkConfig.errorMessage);
					de.valvidex.android.eid.eIDSdk.setAuthadaProductionUrl(de.valvidex.sdk.SdkConfig.language);
					de.valvidex.android.eid.eIDSdk.setShowDialogsWithIcon(de.valvidex.sdk.IDnowSDK.showDialogsWithIcon());
					// The next two flags are only ever switched on here. When the config value is
					// false the call is skipped, so nothing in this method turns them off.
					if (de.valvidex.sdk.SdkConfig.isProcessing) {
						de.valvidex.android.eid.eIDSdk.setEnableIDCaptureEID(true);
					}
					if (de.valvidex.sdk.SdkConfig.isPendingUpload) {
						de.valvidex.android.eid.eIDSdk.setChangePinEID(true);
					}
					de.valvidex.android.eid.eIDSdk.setStandaloneEID(de.valvidex.sdk.SdkConfig.isResumed);
					de.valvidex.android.eid.eIDSdk.setMessagesfromBackend(de.valvidex.sdk.SdkConfig.extraParams);

				} catch (NoClassDefFoundError noClassDefFoundError) {
					// The eID module is not bundled with the app
					de.valvidex.sdk.util.AppLogger.e("SDK_Activities_VideoLiveStreamActivity_Super", "Setup and run eID failed", noClassDefFoundError);
					de.valvidex.sdk.util.ViewUtils.showMessageDialog(activityContext, "You are trying to perform an identification using the Electronic ID option please contact our support under support@mail.example", null);
				}

			} else {
				de.valvidex.sdk.util.ViewUtils.showNetworkError(activityContext, false);
			}


		});

		cancelHintText.setOnClickListener(view -> onBackSideSelected(view));

		closeButton.setOnClickListener(view -> {
			onBackSideRetakeClicked(view);
		});

		// From here on, lookups go through the activity's own layout, not the sheet view inflated
		// above.
		constraintContainer = (ConstraintLayout) findViewById(de.valvidex.sdk.ViewIds.constraintContainer);
		InsetsHelper.INSTANCE.applySystemBarsPadding(constraintContainer.findViewById(de.valvidex.sdk.ViewIds.cameraPreviewContainer));
		InsetsHelper.INSTANCE.applySystemBarsPadding(constraintContainer.findViewById(de.valvidex.sdk.ViewIds.waitingAnimation));
		buttonLayout = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.buttonLayout);
		InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(buttonLayout);
		backPanel = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.backPanel);
		InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(backPanel);
		actionsLayout = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.actionsLayout);
		accountLayout = (RelativeLayout) findViewById(de.valvidex.sdk.ViewIds.accountLayout);
		agentLayout2 = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.agentLayout2);
		agentContainer = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.agentContainer);
		agentLayout3 = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.agentLayout3);
		emailText = (TextView) findViewById(ViewIds.emailText);
		// The same text key is used for this label, the next one and the agent title further down.
		emailText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));
		agentTextLabel = (TextView) findViewById(ViewIds.agentTextLabel);
		agentTextLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));
		faceLayout = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.faceLayout);
		InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(faceLayout);
		footerContainer = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.footerContainer);
		buttonContainer = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.buttonContainer);
		waitingAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.waitingAnimation);
		cameraPreviewContainer = findViewById(de.valvidex.sdk.ViewIds.cameraPreviewContainer);
		agentInfoText = (TextView) findViewById(de.valvidex.sdk.ViewIds.agentInfoText);
		codeInput = (EditText) findViewById(de.valvidex.sdk.ViewIds.codeInput);
		agentIdleAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.agentIdleAnimation);
		waitingAnimation.setAnimation("static_powered_by_idnow.json");
		waitingAnimation.playAnimation();
		agentIdleAnimation.setAnimation("static_camera_retake.json");
		agentIdleAnimation.playAnimation();

		chatCounterView = (TextView) findViewById(de.valvidex.sdk.ViewIds.chatCounterView);
		documentAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.documentAnimation);
		backHandAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.backHandAnimation);
		faceAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.faceAnimation);
		backButton2 = (Button) findViewById(de.valvidex.sdk.ViewIds.backButton2);

		bannerText = (TextView) findViewById(de.valvidex.sdk.ViewIds.bannerText);
		blinkAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.blinkAnimation);


		animationView = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.animationView);
		animationView.setAnimation("static_loading_round.json");
		animationView.playAnimation();

		frontStatusAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.frontStatusAnimation);
		frontStatusAnimation.setAnimation("static_loading_round.json");
		frontStatusAnimation.playAnimation();

		faceStatusAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.faceStatusAnimation);
		faceStatusAnimation.setAnimation("static_loading_round.json");
		faceStatusAnimation.playAnimation();

		checkingFrontLabel = (TextView) findViewById(de.valvidex.sdk.ViewIds.checkingFrontLabel);
		agentStatusText = (TextView) findViewById(de.valvidex.sdk.ViewIds.agentStatusText);
		bottomLabelText = (TextView) findViewById(de.valvidex.sdk.ViewIds.bottomLabelText);
		cancelLabel = (TextView) findViewById(de.valvidex.sdk.ViewIds.cancelLabel);
		backTitleLabel = (TextView) findViewById(de.valvidex.sdk.ViewIds.backTitleLabel);
		explanationTitle = (TextView) findViewById(de.valvidex.sdk.ViewIds.explanationTitle);
		documentAnimation.setAnimation("animate_id_front_hand_zoom.json");
		documentAnimation.playAnimation();
		backHandAnimation.setAnimation("animate_id_back_hand_zoom.json");
		backHandAnimation.playAnimation();
		faceAnimation.setAnimation("animate_selfie_blink.json");
		faceAnimation.playAnimation();

		agentLabel = (TextView) findViewById(de.valvidex.sdk.ViewIds.agentLabel);
		contractTitleView = (TextView) findViewById(de.valvidex.sdk.ViewIds.contractTitleView);

		cancelLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.front.title", SdkStrings.takeFrontTitle));
		backTitleLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.back.title", SdkStrings.takeBackTitle));
		explanationTitle.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.selfie.title", SdkStrings.takeSelfieTitle));
		bannerText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.take.new.photo", SdkStrings.reuseTakeNewPhoto));
		agentLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.title", SdkStrings.reuseTitle));
		contractTitleView.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.desc", SdkStrings.reuseDesc));
		backButton2.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.use.saved.images", SdkStrings.reuseUseSavedImages));
		checkingFrontLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.checking", SdkStrings.reuseChecking));
		agentStatusText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.checking", SdkStrings.reuseChecking));
		bottomLabelText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.checking", SdkStrings.reuseChecking));
		chatCounterView.setMaxLines(1);

		chatCounterView.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.image.retake.id", SdkStrings.takeImageRetakeId));
		cancelButton2 = (Button) findViewById(de.valvidex.sdk.ViewIds.cancelButton2);

		blinkAnimation.setAnimation("static_logo.json");

		// This is the same flag that enables the eID dark mode above. When it is set the logo is
		// tinted white, otherwise with the secondary-variant colour.
		if (SdkConfig.docExpired) {

			de.valvidex.sdk.util.ViewUtils.tint(Color.WHITE, blinkAnimation, "SecondaryVariant");

		} else {

			de.valvidex.sdk.util.ViewUtils.tint(de.valvidex.sdk.ColorRes.secondaryVariant, blinkAnimation, "SecondaryVariant");

		}

		// Whether the logo is shown follows the SDK setting, independent of the tint chosen above.
		if (de.valvidex.sdk.IDnowSDK.getShowIDnowLogo()) {

			blinkAnimation.setVisibility(View.VISIBLE);

		} else {

			blinkAnimation.setVisibility(View.GONE);
		}

		contentLayout2 = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.contentLayout2);

		if (SdkConfig.isDeviceRotated) {

			preferences = getApplicationContext().getSharedPreferences("notifications", MODE_PRIVATE);
			// With the key absent the default is false, so images are never offered until consent
			// has been stored.
			SdkConfig.termsAccepted = preferences.getBoolean("receiveNotifications", false);
			// With no saved token the default "nothing" is compared instead, so a missing key
			// never matches a real transaction token.
			SdkConfig.smsText = preferences.getString("receiveToken", "nothing");
			backButton2.setVisibility(View.GONE);
			// Offer the images stored earlier for this same transaction
			if (hasStoredDocuments() && SdkConfig.termsAccepted && IDnowSDK.getTransactionToken().equals(SdkConfig.smsText)) {

				// This marks that the stored images are being offered for reuse in this session.
				SdkConfig.privacyAccepted = true;

				constraintContainer.setVisibility(View.GONE);
				faceLayout.setVisibility(View.VISIBLE);

				File cameraDir;
				String path;
				if (SdkConfig.isDeviceRotated) {
					path = this.getFilesDir().toString() + "/IDnow";
					cameraDir = new File(getFilesDir() + "/IDnow");
				} else {
					path = this.getCacheDir().toString() + "/IDnow";
					cameraDir = new File(getCacheDir() + "/IDnow");

				}
				// listFiles returns null when the folder does not exist or cannot be read. That
				// case falls through to the else branch below, which shows the capture screen
				// instead.
				File[] files = cameraDir.listFiles();
				if (files != null) {

					for (int i = 0; i < files.length; i++) {
						// A name is tested for the front, back and face tags in that order, so a
						// name containing more than one tag fills only the first matching slot. If
						// several files carry the same tag, the one listed last wins, because
						// listFiles gives no ordering.
						if (files[i].getName().contains(de.valvidex.sdk.util.CaptureTypes.CaptureStep.idfrontside.toString())) {

							// A file that isFileOlderThanWeek reports as stale is deleted and its
							// slot is cleared to null with an empty name. Otherwise it fills the
							// slot for this step.
							if (isFileOlderThanWeek(files[i], files[i].lastModified())) {

								this.deleteFile(files[i].getName());

								frontFile = null;
								frontFileName = "";

							} else {

								// The File is rebuilt from the folder path and the name, so it
								// refers to the same file as the listed entry.
								frontFile = new File(path, files[i].getName());
								frontFileName = files[i].getName();

							}

						} else if (files[i].getName().contains(de.valvidex.sdk.util.CaptureTypes.CaptureStep.idbackside.toString())) {

							if (isFileOlderThanWeek(files[i], files[i].lastModified())) {

								this.deleteFile(files[i].getName());

								backFile = null;
								backFileName = "";

							} else {

								backFile = new File(path, files[i].getName());
								backFileName = files[i].getName();

							}

						} else if (files[i].getName().contains(de.valvidex.sdk.util.CaptureTypes.CaptureStep.face.toString())) {

							if (isFileOlderThanWeek(files[i], files[i].lastModified())) {

								this.deleteFile(files[i].getName());

								faceFile = null;
								faceFileName = "";

							} else {

								faceFile = new File(path, files[i].getName());
								faceFileName = files[i].getName();
							}
						}

						// This runs on every pass of the loop and uses whatever front file has
						// been found so far. When none has been found yet, it starts the timed
						// chain that marks the images as missing.
						if (frontFile != null) {

							showCapturedImage(frontFile, de.valvidex.sdk.util.CaptureTypes.CaptureStep.idfrontside);
						} else {

							// Mark the stored images as missing one after another
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									animationView.setAnimation("static_error.json");
									frontStatusAnimation.setAnimation("static_error.json");
									faceStatusAnimation.setAnimation("static_error.json");
									animationView.playAnimation();
									frontStatusAnimation.playAnimation();
									faceStatusAnimation.playAnimation();
									checkingFrontLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.reuseMissing));
									agentStatusText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.reuseMissing));
									bottomLabelText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.reuseMissing));
									backFileName = null;
									faceFile = null;

									// This fires 2000 ms after the outer step, so 4 s after the
									// first post. It repeats the front error state and may
									// schedule a third step.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											frontStatusAnimation.setAnimation("static_error.json");
											frontStatusAnimation.playAnimation();
											agentStatusText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.reuseMissing));
											if (faceFileName == null) {

												// This is the third stage, 2000 ms later, so 6 s
												// after the first post. It leaves the reuse button
												// hidden and switches the banner text to the error
												// colour.
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														faceStatusAnimation.setAnimation("static_error.json");
														faceStatusAnimation.playAnimation();
														bottomLabelText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.reuseMissing));
														backButton2.setVisibility(View.GONE);
														bannerText.setTextColor(getResources().getColor(de.valvidex.sdk.ColorRes.errorText));

													}
												}, 2000);

											}

										}
									}, 2000);

								}
							}, 2000);
						}
					}
				} else {
					constraintContainer.setVisibility(View.VISIBLE);
					faceLayout.setVisibility(View.GONE);
				}


				// When no slot was filled, the reuse button stays hidden.
				if (frontFile == null && backFile == null && faceFile == null) {
					backButton2.setVisibility(View.GONE);
				}

				backButton2.setOnClickListener(view -> onSubmitClicked(view));

				bannerText.setOnClickListener(view -> onBackToInstructions(view));
			} else {
				// Images stored without consent or for another transaction are discarded, and
				// reuse is marked as not accepted.
				SdkConfig.privacyAccepted = false;
				de.valvidex.sdk.util.ActivityNavigator.clearStoredImages(this);

			}
		}

		constraintContainer.setVisibility(View.VISIBLE);
		if (de.valvidex.sdk.IDnowSDK.getShowPoweredBy()) {
			waitingAnimation.setVisibility(View.VISIBLE);
		} else {
			waitingAnimation.setVisibility(View.GONE);
		}


		if (constraintContainer.getVisibility() == View.VISIBLE) {

			contentLayout3 = (ConstraintLayout) findViewById(de.valvidex.sdk.ViewIds.contentLayout3);
			cutoutOverlay = (CameraCutoutOverlayView) findViewById(de.valvidex.sdk.ViewIds.cutoutOverlay);
			logoImage = (ImageView) findViewById(de.valvidex.sdk.ViewIds.logoImage);

			cameraPreview = (PreviewView) findViewById(de.valvidex.sdk.ViewIds.cameraPreview);
			cameraPreview.setFocusable(true);
			cameraPreview.setFocusableInTouchMode(true);
			// The camera controller is only created on this path, after the preview view has been
			// bound and made focusable.
			cameraController = new CameraManager2(this, Activities_VideoLiveStreamActivity_Super.this, cameraPreview);
			frontCheckAnimation = (LottieAnimationView) findViewById(ViewIds.frontCheckAnimation);
			arrowAnimation = (LottieAnimationView) findViewById(ViewIds.arrowAnimation);
			loadingAnimation2 = (LottieAnimationView) findViewById(ViewIds.loadingAnimation2);
			checkAnimation2 = (LottieAnimationView) findViewById(ViewIds.checkAnimation2);
			successAnimation = (LottieAnimationView) findViewById(ViewIds.successAnimation);
			errorAnimation = (LottieAnimationView) findViewById(ViewIds.errorAnimation);
			frontCheckAnimation.setAnimation("static_checkbox_round.json");
			// All six status icons get the same fixed green tint on the layer named "Success".
			de.valvidex.sdk.util.ViewUtils.tint(Color.parseColor("#00B140"), frontCheckAnimation, "Success");
			frontCheckAnimation.playAnimation();
			arrowAnimation.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tint(Color.parseColor("#00B140"), arrowAnimation, "Success");
			arrowAnimation.playAnimation();
			loadingAnimation2.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tint(Color.parseColor("#00B140"), loadingAnimation2, "Success");
			loadingAnimation2.playAnimation();
			checkAnimation2.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tint(Color.parseColor("#00B140"), checkAnimation2, "Success");
			checkAnimation2.playAnimation();
			successAnimation.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tint(Color.parseColor("#00B140"), successAnimation, "Success");
			successAnimation.playAnimation();
			errorAnimation.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tint(Color.parseColor("#00B140"), errorAnimation, "Success");
			errorAnimation.playAnimation();

			minutesText = (TextView) findViewById(de.valvidex.sdk.ViewIds.minutesText);

			agentNameText2 = (TextView) findViewById(de.valvidex.sdk.ViewIds.agentNameText2);

			agentDesc4Text = (TextView) findViewById(de.valvidex.sdk.ViewIds.agentDesc4Text);

			counterView = (TextView) findViewById(de.valvidex.sdk.ViewIds.counterView);
			agentTitleLabel = (TextView) findViewById(ViewIds.agentTitleLabel);
			agentTitleLabel.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.agent.title", SdkStrings.takeAgentTitle));
			minutesText.setText("1");

			contentLayout = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.contentLayout);
			backIdContainer = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.backIdContainer);
			buttonLayout2 = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.buttonLayout2);
			nfcLayout = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.nfcLayout);
			// Without this step the step count shrinks by one
			if (!SdkConfig.hasSound) {

				nfcLayout.setVisibility(View.GONE);
				// When that layout is hidden, passports show 2 and every other document type shows
				// 3, replacing the default of 1 set above.
				if (SdkConfig.pendingOverlay == de.valvidex.sdk.util.CaptureTypes.DocumentType.passport) {
					minutesText.setText("2");
				} else {
					minutesText.setText("3");
				}
				errorAnimation.setVisibility(View.GONE);
			}
			agentLayout4 = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.agentLayout4);
			checkBackContainer = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.checkBackContainer);
			confirmButton = (Button) findViewById(ViewIds.confirmButton);
			confirmButton.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.take.image.continue", SdkStrings.takeImageContinue));

			cameraAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.cameraAnimation);
			agentLayout5 = (LinearLayout) findViewById(ViewIds.agentLayout5);
			agentLayout6 = (LinearLayout) findViewById(ViewIds.agentLayout6);
			agentNameText4 = (TextView) findViewById(ViewIds.agentNameText4);
			agentDesc3Text = (TextView) findViewById(ViewIds.agentDesc3Text);
			retakeLayout = (LinearLayout) findViewById(ViewIds.retakeLayout);
			confirmCaptureButton = (Button) findViewById(ViewIds.confirmCaptureButton);
			bottomLayout4 = (LinearLayout) findViewById(ViewIds.bottomLayout4);
			cameraAnimation.setAnimation("static_camera_button.json");

			// The primary colour is read as a string resource and parsed. Color.parseColor throws
			// IllegalArgumentException if the string is not a valid colour.
			de.valvidex.sdk.util.ViewUtils.tint(Color.parseColor(getResources().getString(de.valvidex.sdk.ColorRes.primary)), cameraAnimation, "Primary");

			// The camera button is drawn at 80 % opacity.
			cameraAnimation.setAlpha(0.8f);

			// The front-side step takes priority over the agent step when both flags would apply,
			// because the branches are tested in this order.
			if (SdkConfig.isPreviewing && SdkConfig.isLowLight) {

				SdkConfig.pendingStep = de.valvidex.sdk.util.CaptureTypes.CaptureStep.idfrontside;
				showCaptureStep(SdkConfig.pendingStep, SdkConfig.isSidePicked);

			} else if (SdkConfig.isPreviewing && SdkConfig.isMirrored) {

				SdkConfig.pendingStep = de.valvidex.sdk.util.CaptureTypes.CaptureStep.agent;

				// The capture step is skipped only when this activity is an
				// Activities_AgentFeedbackActivity and the fraud check has already passed. Every
				// other combination shows it.
				if (!(activityContext instanceof Activities_AgentFeedbackActivity) || !SdkConfig.fraudCheckPassed) {
					showCaptureStep(SdkConfig.pendingStep, SdkConfig.isSidePicked);
				}

			}

		} else {

			actionsLayout.getVisibility();
		}


		// From API 30 (R) the window draws behind the system bars. Insets, including the keyboard,
		// are then handled by onApplyKeyboardInsets. Older versions keep the default window
		// fitting.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			// The bottom panel (inputs and buttons) is what the keyboard would cover.
			keyboardAwareView = buttonLayout;
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
				return onApplyKeyboardInsets(v, insets);
			});
		}
	}

    public void setupAccountLoginDialog(final Dialog dialog, final Context context, WebView signWebView) {

        if (identService == null) {
            // The context must be an Activities_VideoLiveStreamActivity_Super, because it is cast
            // without a check. The service is built from the application context rather than the
            // dialog's context.
            Context ctx = ((Activities_VideoLiveStreamActivity_Super) context).getApplicationContext();
            identService = new CameraPreviewController(ctx);
        }
        if (de.valvidex.sdk.SdkConfig.isPreviewing) {
            if (constraintContainer != null) {
                constraintContainer.setVisibility(View.GONE);
            }
        }
        fullNameLabel = dialog.findViewById(ViewIds.ACCOUNT_FULL_NAME);
        loginInstructionView = (TextView) dialog.findViewById(ViewIds.ACCOUNT_INSTRUCTION);
        hintText = dialog.findViewById(ViewIds.ACCOUNT_HINT);
        headlineView = dialog.findViewById(ViewIds.ACCOUNT_FORGOT_LINK);
        emailInput = dialog.findViewById(ViewIds.ACCOUNT_EMAIL_INPUT);
        phoneInputField = dialog.findViewById(ViewIds.ACCOUNT_PASSWORD_INPUT);
        loginAbortButton = dialog.findViewById(ViewIds.ACCOUNT_ABORT_BUTTON);
        loginContinueButton = dialog.findViewById(ViewIds.ACCOUNT_CONTINUE_BUTTON);
        cancelButton4 = dialog.findViewById(ViewIds.CONTRACT_CHECK_BUTTON);


        cancelButton4.setText( SdkStrings.getMessageOrDefault(context, "js.signature.check.contract", SdkStrings.SIGNATURE_CHECK_DEFAULT));

        emailInput.setBackgroundResource(DrawableResources.INPUT_BACKGROUND);
        phoneInputField.setBackgroundResource(DrawableResources.INPUT_BACKGROUND);
        loginAbortButton.setBackgroundResource(DrawableResources.PRIMARY_BUTTON);
        loginContinueButton.setBackgroundResource(DrawableResources.SECONDARY_BUTTON);


        // These four labels are resolved through the context field, not the method's context
        // parameter.
        fullNameLabel.setText(IDnowSDK.getInstance().getStringWithDefault(this.context, "js.signing.accountLogin.headline", SdkStrings.SIGNING_DEFAULT));
        loginInstructionView.setText(IDnowSDK.getInstance().getStringWithDefault(this.context, "js.signing.accountLogin.instruction", SdkStrings.SIGNING_DEFAULT));
        hintText.setText(IDnowSDK.getInstance().getStringWithDefault(this.context, "js.signing.accountLogin.hint", SdkStrings.SIGNING_DEFAULT));
        headlineView.setText(IDnowSDK.getInstance().getStringWithDefault(this.context, "js.signing.accountLogin.cantRemember.link", SdkStrings.SIGNING_DEFAULT));
        loginContinueButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.continue", null));
        loginAbortButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.abort", null));

        // The email field is prefilled from the "EMAIL" source only while audio recording is on
        // and a channel exists. Otherwise it shows uploadToken.
        if (de.valvidex.sdk.SdkConfig.isRecordingAudio && de.valvidex.sdk.SdkConfig.channel != null) {
            setupMaskedContactField(emailInput, "EMAIL");
        } else {
            emailInput.setText(de.valvidex.sdk.SdkConfig.uploadToken);
        }

        emailInput.setHint(SdkStrings.getMessageOrDefault(this, "js.signing.accountLogin.help.email", null));
        // The email field is read-only, so the password field is the only input the user can edit
        // in this dialog.
        emailInput.setEnabled(false);
        phoneInputField.setHint(SdkStrings.getMessageOrDefault(this, "js.signing.accountLogin.help.password", null));
        phoneInputField.setEnabled(true);

        // The contract-check button is offered only while the session is not cancelled.
        if (de.valvidex.sdk.SdkConfig.isCancelled) {
            cancelButton4.setVisibility(View.GONE);
        }

        cancelButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order matters here. The dialog goes first, then both signing flags are cleared,
                // then the overlay background is reset to color 0 (transparent) before returning
                // to signing tagged "LOGIN".
                dialog.dismiss();
                de.valvidex.sdk.SdkConfig.isInitialized = false;
                de.valvidex.sdk.SdkConfig.isCompleted = false;
                getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewColor(0);
                ((Activities_VideoLiveStreamActivity_Super) context).returnToSigning("LOGIN");
            }
        });

        headlineView.setOnClickListener((view) -> {
            ViewUtils.loadPage(context, "NOT_REM_PASSWORD", null, null);
        });

        loginContinueButton.setOnClickListener((view) -> {
            onSigningLoginClicked(context, dialog, view);
        });

        loginAbortButton.setOnClickListener((view) -> {
            ViewUtils.dismissDialog(context, dialog);
        });

    }

    /**
     * countdownTimer must already exist. The timeout is restored to the full maxRecordingMs and
     * the confirmation flag is cleared, so the next timer starts fresh.
     */
    public void cancelSigningTimer() {
        countdownTimer.cancel();
        timeoutMillis = de.valvidex.sdk.SdkConfig.maxRecordingMs;
        isConfirmed = false;
    }

    public void startConsentPresenter() {
        // identService is created lazily by the dialog setup methods, so one of them must have run
        // before this is called.
        identService.start(approvalCallback);
        // The approval phrases and the contract they link come with the consent.
        identService.loadApprovalPhrases(pushCallback);

    }

    public void recreateDialog() {
        // errorDialog is replaced by whatever showProcessingDialog returns before the photo is
        // taken.
        errorDialog = showProcessingDialog(errorDialog);
        takePhoto();
    }

    @Override
    public void onPageReady(int indicationNumber) {

        // receivedFromBackground becomes true once at least frameWidth seconds have passed since
        // waitStartTime. For example, with frameWidth 30 it is false at waitStartTime + 29999 ms
        // and true from waitStartTime + 30000 ms.
        boolean receivedFromBackground = System.currentTimeMillis() - (de.valvidex.sdk.SdkConfig.frameWidth * 1000) >= waitStartTime;

        // The "waiting" preferences are read again on every call. Missing keys default to false
        // and to "nothing".
        preferences = getApplicationContext().getSharedPreferences("waiting", Context.MODE_PRIVATE);
        de.valvidex.sdk.SdkConfig.isSmsSent = preferences.getBoolean("receiveWaiting", false);

        de.valvidex.sdk.SdkConfig.smsText = preferences.getString("receiveToken", "nothing");

        if (de.valvidex.sdk.SdkConfig.isBackSide) {

            if (!receivedFromBackground) {
                if (completionHelper != null) {
                    // The shown position is one more than indicationNumber, so an indication of 0
                    // is displayed as position 1.
                    completionHelper.setWaitingPosition(indicationNumber + 1);
                }
            } else {

                // The push-notification waiting screen is shown only when no face was detected and
                // no photo was taken. Each time, a new SessionHandler replaces notifyView.
                if (!de.valvidex.sdk.SdkConfig.isFaceDetected && !de.valvidex.sdk.SdkConfig.isPhotoTaken) {
                    Analytics.trackEvent("Waiting list screen shown", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_SHOWN", "Waiting list (Push notification)", "Screen", null);
                    notifyView = new SessionHandler(this);
                    ViewGroup viewGroup = findViewById(ViewIds.PUSH_WAITING_CONTAINER);
                    if (completionHelper != null) completionHelper.show();
                    notifyView.show(viewGroup);
                }

            }

        } else if (completionHelper != null) {
            completionHelper.setWaitingPosition(indicationNumber + 1);
        }
    }

    public void setupPasswordDialog(Dialog dialog, Context context, WebView signWebView) {

        // Only the exact "<br/>" form is turned into a newline for this plain TextView. "a<br/>b"
        // becomes two lines, while "<br>" or "<br />" would stay as literal text.
        String passwordHint = IDnowSDK.getInstance().getStringWithDefault(this, "js.signing.selectPassword.hint.html", null).replace("<br/>", "\n");

        introTitleText = (TextView) dialog.findViewById(ViewIds.PASSWORD_HINT_TEXT);
        chatOpenButton = (TextView) dialog.findViewById(ViewIds.PASSWORD_HEADLINE);
        infoTitleText = (TextView) dialog.findViewById(ViewIds.PASSWORD_INSTRUCTION);
        codeInputField = (EditText) dialog.findViewById(ViewIds.PASSWORD_FIELD);
        phoneEditText = (EditText) dialog.findViewById(ViewIds.PASSWORD_CONFIRM_FIELD);
        cancelButton = dialog.findViewById(ViewIds.PASSWORD_ABORT_BUTTON);
        acceptButton = dialog.findViewById(ViewIds.PASSWORD_CONTINUE_BUTTON);
        actionButton = (Button) dialog.findViewById(ViewIds.CONTRACT_CHECK_BUTTON_2);

        actionButton.setText( SdkStrings.getMessageOrDefault(context, "js.signature.check.contract", SdkStrings.SIGNATURE_CHECK_DEFAULT));

        codeInputField.setBackgroundResource(DrawableResources.INPUT_BACKGROUND);
        phoneEditText.setBackgroundResource(DrawableResources.INPUT_BACKGROUND);
        cancelButton.setBackgroundResource(DrawableResources.PRIMARY_BUTTON);
        acceptButton.setBackgroundResource(DrawableResources.SECONDARY_BUTTON);

        introTitleText.setText(IDnowSDK.getInstance().getStringWithDefault(this, "js.signing.selectPassword.headline", null));
        chatOpenButton.setText(IDnowSDK.getInstance().getStringWithDefault(this, "js.signing.selectPassword.instruction", null));
        acceptButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.continue", null));
        cancelButton.setText(SdkStrings.getMessageOrDefault(this, "js.signing.abort", null));
        infoTitleText.setText(passwordHint);
        codeInputField.setHint(SdkStrings.getMessageOrDefault(context, "js.signing.selectPassword.help.password", null));
        phoneEditText.setHint(SdkStrings.getMessageOrDefault(context, "js.signing.selectPassword.help.passwordConfirmation", null));

        if (de.valvidex.sdk.SdkConfig.isCancelled) {
            actionButton.setVisibility(View.GONE);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This mirrors the login dialog's contract-check handler, but returns to signing
                // tagged "PASSWORD".
                dialog.dismiss();
                de.valvidex.sdk.SdkConfig.isInitialized = false;
                de.valvidex.sdk.SdkConfig.isCompleted = false;
                getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewColor(0);
                ((Activities_VideoLiveStreamActivity_Super) context).returnToSigning("PASSWORD");
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {

            // showContract marks signing as initialized and hides the loading overlay. The
            // contract text and buffer views are shown only if the session is not cancelled. The
            // contract URL is loaded before setupWebView runs.
            private void showContract(Context context, WebView signWebView) {
                de.valvidex.sdk.SdkConfig.isInitialized = true;

                Activities_VideoLiveStreamActivity_Super videoStreamActivity = (Activities_VideoLiveStreamActivity_Super) context;

                getSignatureOverlayView(videoStreamActivity).setBackgroundViewVisibility(false);
                getSignatureOverlayView(videoStreamActivity).setProgressBarLoadingContractVisible(false);
                getSignatureOverlayView(videoStreamActivity).setProgressBarHeadlineVisible(false);
                getSignatureOverlayView(videoStreamActivity).setProgressBarDescriptionVisible(false);

                if (!de.valvidex.sdk.SdkConfig.isCancelled) {
                    getSignatureOverlayView(videoStreamActivity).setShowContractTextViewVisible(true);
                    getSignatureOverlayView(videoStreamActivity).setBufferViewVisible(true);
                }

                signWebView.loadUrl(de.valvidex.sdk.SdkConfig.sessionLabel);
                applyWebViewClient(Activities_VideoLiveStreamActivity_Super.this, signWebView);
            }

            private void postShowContract(WebView webView, Context context) {
                // View.post runs showContract on the UI thread that owns the WebView, whatever
                // thread the authentication callback arrives on.
                webView.post(() -> showContract(context, webView));
            }

            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: empty, then format, then both fields equal. Only
                // the first failure is reported and nothing is sent. Equality is checked last, so
                // an invalid password is reported as invalid, not as a mismatch.
                if (getPasswordEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().equals("")) {
                    ViewUtils.showErrorAlert(context, "js.signing.password.presence");
                } else if (!isValidPassword(getPasswordEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString())) {
                    ViewUtils.showErrorAlert(context, "js.signing.selectPassword.validation.password");
                } else if (!getPasswordEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString().equals(getPhoneEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString())) {
                    ViewUtils.showErrorAlert(context, "js.signing.selectPassword.validation.confirmedPassword");
                } else {

                    // The loading overlay is shown before authenticating. showContract hides it
                    // again only when the result callback fires.
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setBackgroundViewVisibility(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarLoadingContractVisible(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarHeadlineVisible(true);
                    getSignatureOverlayView((Activities_VideoLiveStreamActivity_Super) context).setProgressBarDescriptionVisible(true);

                    // The password model holds the values of both fields, which were just checked
                    // to be equal.
                    Models_Password models_password = new Models_Password(getPasswordEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString(), getPhoneEditText(Activities_VideoLiveStreamActivity_Super.this).getText().toString());

                    ResultCallback resultCallback = () -> {
                        postShowContract(signWebView, context);
                    };

                    // This uses the same lazy creation as the login dialog, so authentication
                    // works whichever dialog was set up first.
                    if (identService == null) {
                        Context ctx = context.getApplicationContext();
                        identService = new CameraPreviewController(ctx);
                    }

                    identService.authenticate(context, models_password, dialog, resultCallback);

                }
            }
        });

        cancelButton.setOnClickListener((view) -> {
            ViewUtils.dismissDialog(context, dialog);
        });
    }

    /**
     * creditChecked is set and the progress bar hidden before finishWithResult2 hands back
     * signStarted.
     */
    public void markSigningStarted(int signStarted) {
        de.valvidex.sdk.SdkConfig.creditChecked = Boolean.TRUE;
        progressBar.setVisibility(View.GONE);
        finishWithResult2(signStarted);
    }

    /**
     * Method for displaying eSign contract
     */
    public void showESignContractScreen() {

        // The whole contract screen is skipped unless skipIntro is set. In that case nothing is
        // shown or tracked.
        if (de.valvidex.sdk.SdkConfig.skipIntro) {
           Analytics.trackEvent("eSign contract screen is shown", "EVENT_ESIGN_CONTRACT_SIGN_SCREEN_SHOWN", "eSign Contract signing Screen", "Screen", null);
            AppLogger.log("COUNTLY LOG", "EVENT_ESIGN_CONTRACT_SIGN_SCREEN_SHOWN");

           // Both runnables are queued with runOnUiThread. When called off the UI thread they run
           // in the order queued, so the preview is hidden before the overlay is set up.
           runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (de.valvidex.sdk.SdkConfig.isPreviewing) {
                        if (cameraPreviewContainer != null && agentLayout2 != null) {
                            cameraPreviewContainer.setVisibility(View.GONE);
                            agentLayout2.setVisibility(View.GONE);
                        }
                    }
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both fields hold the same view returned by getOpenTrustWebView.
                    contractWebView = getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getOpenTrustWebView();
                    secondOpenTrustWebView = getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getOpenTrustWebView();

                    // File URLs loaded in the contract web view may not reach content from other
                    // origins.
                    contractWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);


                    // isDebugLog selects the native signing container. Otherwise the web-view
                    // signing container is used.
                    if (de.valvidex.sdk.SdkConfig.isDebugLog) {
                        if (de.valvidex.sdk.SdkConfig.isLivenessRunning) {
                            getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESigningPreparationContaoinerVisible(false);
                        }

                        // Approval is granted up front when the transaction reference is not valid
                        // or liveness is running.
                        if (!ActivityNavigator.isValidTransaction(de.valvidex.sdk.SdkConfig.transactionRef) ||  de.valvidex.sdk.SdkConfig.isLivenessRunning) {
                            approvalCallback.approve();
                        }

                        if (getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this) != null) {

                            // The header key depends on the document count. One document uses
                            // ".one" and two or more use ".plural". An empty pdfDocuments array
                            // also falls back to ".one".
                            String key = "js.signing.native.consentProtocol.documentsPhrase.one";

                            if (de.valvidex.sdk.SdkConfig.pdfDocuments.length > 1) {
                                key = de.valvidex.sdk.SdkConfig.pdfDocuments.length > 1 ? "js.signing.native.consentProtocol.documentsPhrase.plural" : "js.signing.native.consentProtocol.documentsPhrase.one";
                            }

                            identService.fetchText(key, getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this)::setSigningTextViewHeaderMessage);
                        }

                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getPdfWebView().setSpinnerVisible(true);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getPdfWebView().reload();

                        documentLayout.setVisibility(View.INVISIBLE);

                        progressBar.setVisibility(View.GONE);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESigningNativeContainerVisible(true);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESignWebViewContainerVisible(false);

                        // The progress layout is looked up and given bar and cutout padding only
                        // once. Later calls reuse it and just hide it.
                        if (getProgressLayout(Activities_VideoLiveStreamActivity_Super.this) == null) {
                            setProgressLayout(Activities_VideoLiveStreamActivity_Super.this, findViewById(ViewIds.PROGRESS_CONTAINER));
                            app.insets.InsetsHelper.INSTANCE.applyBarsAndCutoutPadding(getProgressLayout(Activities_VideoLiveStreamActivity_Super.this));
                        }
                        getProgressLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);

                        // Unlike the progress layout, the status layout is looked up again on
                        // every call.
                        setStatusLayout(Activities_VideoLiveStreamActivity_Super.this, findViewById(ViewIds.STATUS_CONTAINER));
                        getStatusLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                        de.valvidex.sdk.SdkConfig.showHints = true;

                    } else {
                        // When liveness is required, message observation is turned off and the
                        // consent view is shown. The status layout stays hidden until the user
                        // confirms consent.
                        if (de.valvidex.sdk.SdkConfig.requireLiveness) {
                            de.valvidex.sdk.MessageRepository.INSTANCE.observeMessages(false);

                            setStatusLayout(Activities_VideoLiveStreamActivity_Super.this, findViewById(ViewIds.STATUS_CONTAINER));
                            getStatusLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);

                            getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getESignConsentView().setVisibility(View.VISIBLE);

                            getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getESignConsentView().setContinueClickListener(
                                    v -> {
                                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getESignConsentView().setVisibility(View.GONE);
                                        getStatusLayout(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                                    }
                            );
                        }

                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setContentViewVisible(true);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).getSignContractView().setVisibility(View.VISIBLE);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESigningNativeContainerVisible(false);
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setESignWebViewContainerVisible(true);
                        // Signing is enabled only when the contract has already been shown.
                        getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super.this).setSignatureEnabled(isContractShown(Activities_VideoLiveStreamActivity_Super.this));

                        clearSignatureContract();
                        resetContractView(Activities_VideoLiveStreamActivity_Super.this);
                    }

                    // The chat button is removed on both the native and web signing paths.
                    removeChatButton(false);
                }

            });
        }
    }

    /**
     * Builds the waiting-list bottom sheet and binds its views. It does not show the sheet.
     */
    public void showWaitingListDialog() {
        View dialogView = getLayoutInflater().inflate(LayoutIds.waitingListLayout, null);
        feedbackSheet = new BottomSheetDialog(context, ResourceIdsSecondary.extraResIdC);
        feedbackSheet.setContentView(dialogView);
        // BottomSheetBehavior.from needs the sheet's container, which exists only once
        // setContentView has run, so this must stay after it.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) dialogView.getParent());
        behavior.setPeekHeight(2700);
        // Dialog lookups search the sheet's content, so every findViewById here depends on
        // setContentView having run first.
        checkmarkAnimation = feedbackSheet.findViewById(ViewIds.waitingAnimationId);
        bottomLabel = feedbackSheet.findViewById(ViewIds.waitingInstructionId);
        linkLabelText = feedbackSheet.findViewById(ViewIds.waitingDescId);
        countdownText = feedbackSheet.findViewById(ViewIds.countdownTextId);
        actionBarLayout = feedbackSheet.findViewById(ViewIds.footerLayoutId);
        hintText2 = feedbackSheet.findViewById(ViewIds.instruction3Id);
        retryText = feedbackSheet.findViewById(ViewIds.instruction2Id);
        contactText = feedbackSheet.findViewById(ViewIds.action2Id);
        retakeButton = feedbackSheet.findViewById(ViewIds.action1Id);
        expiredText = feedbackSheet.findViewById(ViewIds.apologiesId);

        // Prefer the remotely provided animation, otherwise fall back to the local one
        String remoteAnimation = SdkConfig.remoteAnimations.find("animation_wl.json");
        if (remoteAnimation != null) {
            checkmarkAnimation.setAnimationFromJson(remoteAnimation, null);
        } else {
            // The animation comes from the remote file first, then the name the SDK returns, then
            // the bundled default when that name is null.
            String local = IDnowSDK.getWaitingListAnimationName(context);
            checkmarkAnimation.setAnimation(local != null ? local : "animate_waiting_screen_animation.json");
        }
        checkmarkAnimation.playAnimation();
        checkmarkAnimation.loop(true);
        bottomLabel.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.instruction1",
                Localization.waitingScreenInstruction1));
        linkLabelText.setText(Localization.getMessageOrDefault(context,
                "js.mobile.videoidentplus.take.agent.waiting.desc.3",
                Localization.agentWaitingDesc3));
        hintText2.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.instruction3",
                Localization.waitingScreenInstruction3));
        expiredText.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.apologies",
                Localization.waitingScreenApologies));
        retryText.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.instruction2",
                Localization.waitingScreenInstruction2));
        contactText.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.action2",
                Localization.waitingScreenAction2));
        retakeButton.setText(Localization.getMessageOrDefault(context,
                "js.mobile.customised.waiting.screen.action1",
                Localization.waitingScreenAction1));

        // The primary action goes to updateLayoutVisibility and the contact text closes the flow
        // through onCloseClicked.
        retakeButton.setOnClickListener(v -> updateLayoutVisibility(v));
        contactText.setOnClickListener(v -> onCloseClicked(v));
        reloadPage();
        // Back presses and outside touches no longer dismiss the sheet. Back key events go to
        // onDialogKey instead.
        feedbackSheet.setCancelable(false);
        feedbackSheet.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));
    }

    /**
     * Switches the screen to the waiting-list layout. agentDesc4Text, agentLayout4,
     * checkBackContainer, agentIdleAnimation, chatCounterView, agentLayout5 and confirmButton are
     * not looked up here and must already be bound.
     */
    public void setupWaitingListViews() {
        // Set before any view work, so the flag is true even if a later lookup fails.
        waitingListShown = true;
        if (SdkConfig.isMirrored) {
            agentLayout3.setVisibility(View.GONE);
            agentContainer.setVisibility(View.VISIBLE);
            // agentInfoText is hidden only in mirrored mode. Otherwise its visibility is left as
            // it was.
            agentInfoText.setVisibility(View.GONE);
        } else {
            agentLayout3.setVisibility(View.VISIBLE);
            agentContainer.setVisibility(View.GONE);
        }
        callbackButton = findViewById(ViewIds.callbackButtonId);
        // The same view id is used for the date text and the cancel text
        int dateTextId = ViewIds.dateTextId;
        dateText = findViewById(dateTextId);
        agentWaitingPanel = findViewById(ViewIds.agentWaitingPanelId);
        waitingListLayout = findViewById(ViewIds.waitingListLayout);
        takeAgentDescText = findViewById(ViewIds.takeAgentDescText);
        pushNotificationLayout = findViewById(ViewIds.pushNotificationLayout);
        pushOptionLayout = findViewById(ViewIds.pushOptionLayout);
        smsOptionLayout = findViewById(ViewIds.smsOptionLayout);
        waitingListSuccessLayout = findViewById(ViewIds.waitingListSuccessLayout);
        waitingPositionLayout = findViewById(ViewIds.waitingPositionLayout);
        waitingPositionText = findViewById(ViewIds.waitingPositionText);
        waitingListActionButton = findViewById(ViewIds.waitingListActionButton);
        waitingListCrossButton = findViewById(ViewIds.waitingListCrossButton);
        hourglassAnimation = findViewById(ViewIds.hourglassAnimationId);
        hourglassAnimation.playAnimation();
        hourglassAnimation.setAnimation("static_step_id_scan.json");
        timerText = findViewById(ViewIds.timerTextId);
        counterText2 = findViewById(ViewIds.counterText2Id);
        ageText = findViewById(ViewIds.ageTextId);
        errorView = findViewById(ViewIds.errorViewId);
        infoLabel = findViewById(ViewIds.infoLabelId);
        errorText = findViewById(ViewIds.errorTextId);
        // dateText and pushNotifyLinkText are the same view, so the cancel text set below replaces
        // whatever dateText showed.
        pushNotifyLinkText = findViewById(dateTextId);
        timerText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.title",
                Localization.agentWaitingTitle));
        counterText2.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.desc.1",
                Localization.agentWaitingDesc1));
        ageText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.desc.2",
                Localization.agentWaitingDesc2));
        infoLabel.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.desc.3",
                Localization.agentWaitingDesc3));
        errorText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.desc.4",
                Localization.agentWaitingDesc4));
        pushNotifyLinkText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.cancel",
                Localization.agentWaitingCancel));
        callbackButton.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.button",
                Localization.agentWaitingButton));
        agentDesc4Text.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.desc.2",
                Localization.agentDescription2));
        agentLayout4.setVisibility(View.VISIBLE);
        checkBackContainer.setVisibility(View.GONE);
        agentIdleAnimation.setVisibility(View.GONE);
        chatCounterView.setMaxLines(2);
        chatCounterView.setText(Localization.getMessageOrDefault(getApplicationContext(),
                "js.mobile.videoidentplus.take.agent.waiting.no",
                Localization.agentWaitingNo));

        // The cross button swaps the description to desc.3 and hides both the push panel and the
        // check-back container. The waiting list itself stays.
        agentLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackEvent("Waiting list cross button clicked",
                        "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_CROSS_BTN",
                        "Waiting list (Push notification)",
                        "Button click events", null);
                AppLogger.logEvent("COUNTLY LOG", "EVENT_WAITING_LIST_PUSH_NOTIFICATION_SCREEN_CROSS_BTN");
                agentDesc4Text.setText(Localization.getMessageOrDefault(getApplicationContext(),
                        "js.mobile.videoidentplus.take.agent.desc.3",
                        Localization.agentDescription3));
                agentLayout4.setVisibility(View.GONE);
                checkBackContainer.setVisibility(View.GONE);
            }
        });
        confirmButton.setOnClickListener(view -> showWaitingListSuccess(view));
    }

    /**
     * Shows either the "something wrong" screen (wrongData true, with retry) or the "country not
     * listed" screen.
     */
    public void showErrorScreen(boolean wrongData) {
        // This is the Activity's own destroyed state, not the isDestroyed field, so a screen
        // closed via markSessionFinished still gets here.
        if (isDestroyed()) {
            return;
        }
        // Any open dialog is dismissed first so it does not cover the error layout.
        dismissDialog();
        constraintContainer.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        actionsLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        codeLabel = findViewById(ViewIds.codeLabelId);
        cancelText = findViewById(ViewIds.cancelTextId);
        nextButton2 = findViewById(ViewIds.nextButton2Id);
        checkAnimation = findViewById(ViewIds.checkAnimationId);
        if (wrongData) {
            codeLabel.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.somehting.wrong.title",
                    Localization.somethingWrongTitle));
            cancelText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.somehting.wrong.desc",
                    Localization.somethingWrongDesc));
            checkAnimation.setAnimation("static_front_back_id_alert.json");
            checkAnimation.playAnimation();
            nextButton2.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.somehting.wrong.button",
                    Localization.somethingWrongButton));
            nextButton2.setOnClickListener(v -> onRetryClicked(v));
        } else {
            codeLabel.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.country.not.listed.title",
                    Localization.countryNotListedTitle));
            cancelText.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.country.not.listed.desc",
                    Localization.countryNotListedDesc));
            checkAnimation.setAnimation("static_step_id_scan.json");
            checkAnimation.playAnimation();
            nextButton2.setText(Localization.getMessageOrDefault(getApplicationContext(),
                    "js.mobile.videoidentplus.country.not.button",
                    Localization.countryNotListedButton));
            nextButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the start-call flag before asking the host to pause. If
                    // activityContext is not an SdkEventListener, only the flag changes.
                    IDnowSDK.getInstance().setStartCallIssued(false);
                    if (activityContext instanceof SdkEventListener) {
                        ((SdkEventListener) activityContext).onPauseRequest();
                    }
                }
            });
        }
    }

    /**
     * post defers the setup to a later pass of the UI message queue, after the current layout work
     * has finished.
     */
    public void scheduleWebViewLoad(WebView webView, Activities_VideoLiveStreamActivity_Super activity) {
        webView.post(() -> loadContract(webView, activity));
    }

    /**
     * Does nothing once autoStart is true. markSessionFinished sets it, so no notification service
     * is bound after the session ends.
     */
    public void bindKillNotificationService() {

        if (!autoStart) {
            serviceConnection = new ServiceConnection() {

                //                when service will get connected , that call back method will get called
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Util_KillNotificationService.LocalBinder localBinder = (Util_KillNotificationService.LocalBinder) service;
                    localBinder.service.startService(new Intent(context, Util_KillNotificationService.class));
                    // The builder is stored first because the steps below fetch it back through
                    // getNotificationBuilder. The order must stay as is.
                    Activities_VideoLiveStreamActivity_Super.setNotificationBuilder(
                            Activities_VideoLiveStreamActivity_Super.this,
                            new Notification.Builder(context)
                            .setContentTitle(
                                    getExplanationView(Activities_VideoLiveStreamActivity_Super.this)
                                    .getExplanationTitleText())
                            .setContentText(
                                    Localization.getMessageOrDefault(getApplicationContext(),
                                            "js.mobile.ident.notif.content",
                                            Localization.notificationContent))
                            .setSmallIcon(DrawableResources.notificationIcon)
                            .setOngoing(true));

                    Intent intent = new Intent(context, ActivityClassProvider.getActivityClass());
                    // Tapping the notification brings back the existing screen instance instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                                    | PendingIntent.FLAG_IMMUTABLE);

                    ActivityNavigator.getNotificationHelper(context).cancel();
                    Activities_VideoLiveStreamActivity_Super.getNotificationBuilder(
                                    Activities_VideoLiveStreamActivity_Super.this)
                            .setContentIntent(pi); // Set pending intent

                    // The fixed id means a repeated connect replaces the same notification instead
                    // of adding another.
                    Activities_VideoLiveStreamActivity_Super.getNotificationManager(
                                    Activities_VideoLiveStreamActivity_Super.this)
                            .notify(1010101013, Activities_VideoLiveStreamActivity_Super.getNotificationBuilder(
                                            Activities_VideoLiveStreamActivity_Super.this)
                                    .build());
                }

                //                when service get disconnected this method will get callback
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Not implemented
                }

            };

            try {
                bindService(new Intent(Activities_VideoLiveStreamActivity_Super.this, Util_KillNotificationService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE);
                // Set only after bindService returned without throwing.
                eSignInitialized = true;
            } catch (Exception e) {
                AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Bind service failed", e);
                SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.ERROR.getValue());
                SdkLogger.log(this, "error : " + e.getMessage(), LogLevel.INFO.getValue());
            }
        }
    }

    /**
     * Moves the chat panel (chatBarLayout) into bottomLayout3. It runs only with chat enabled and a
     * bound panel.
     */
    public void removeChatButton(boolean isAdapter) {
        if (IDnowSDK.enableChat && chatBarLayout != null) {
            // The panel can sit in either parent, so it is removed from both. Each removal has its
            // own try so one failure does not skip the other.
            try {
                rootLayout.removeView(chatBarLayout);
            } catch (Exception e2) {
                AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Remove chat button failed", e2);
                SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.ERROR.getValue());
                SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.INFO.getValue());
            }

            try {
                bottomLayout3.removeView(chatBarLayout);
            } catch (Exception e2) {
                AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Remove chat button failed", e2);
                SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.ERROR.getValue());
                SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.INFO.getValue());
            }
            if (isAdapter) {
                try {
                    rootLayout.removeView(chatBarLayout);
                } catch (Exception e2) {
                    AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Remove chat button failed", e2);
                    SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.ERROR.getValue());
                    SdkLogger.log(this, "error : " + e2.getMessage(), LogLevel.INFO.getValue());
                }
                // addView throws if the child still has a parent, so the removals above must come
                // first.
                bottomLayout3.addView(chatBarLayout);
                return;
            }
            // The no-argument Handler uses the calling thread's looper, so this path must run on a
            // thread with a Looper, normally the UI thread. The panel is re-added 500 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getRootLayout(Activities_VideoLiveStreamActivity_Super.this).removeView(
                                getChatBarLayout(Activities_VideoLiveStreamActivity_Super.this));
                    } catch (Exception e3) {
                        AppLogger.logError("IDNOW_Activities_VideoLiveStreamActivity_Super", "Remove chat button failed", e3);
                        SdkLogger.log(
                                getApplicationContext(), "error : " + e3.getMessage(), LogLevel.ERROR.getValue());
                        SdkLogger.log(
                                getApplicationContext(), "error : " + e3.getMessage(), LogLevel.INFO.getValue());
                    }
                    // Not guarded. The panel must have no parent again by the time this runs.
                    getBottomLayout(Activities_VideoLiveStreamActivity_Super.this)
                            .addView(getChatBarLayout(Activities_VideoLiveStreamActivity_Super.this));
                }
            }, 500L);
        }
    }

    /**
     * Formats timeoutMillis as minutes:seconds, with only the seconds zero-padded. For example,
     * 125000 ms gives ": 2:05" and 600000 ms gives ": 10:00".
     */
    public void updateElapsedTime() {
        long tempTime = timeoutMillis / 60000;
        long tempTimeMS = (timeoutMillis % 60000) / 1000;
        String time = "" + tempTime;
        time += ":";
        if (tempTimeMS < 10) {
            time += "0";
        }
        time += tempTimeMS;
        this.countdownText.setText(": " + time);
    }

    public void handleWatermarkVisibility(View powerByLabel) {
        if (!IDnowSDK.getShowPoweredBy()) {
            powerByLabel.setVisibility(View.GONE);
        } else {
            powerByLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the session: hints off, the field marked destroyed, and autoStart set so
     * bindKillNotificationService returns early from now on.
     */
    public void markSessionFinished() {

        SdkConfig.showHints = false;
        isDestroyed = true;
        autoStart = true;
    }

    /**
     * Goes back to the first photo step and restores the default hint icon.
     */
    public void resetPhotoStep() {
        currentStep = 0;
        hintPanel.setVisibility(View.GONE);
        setTintedDrawable(chatToggleImage, false, DrawableResources.hintIcon);
    }

    public void checkPushNotificationPanel() {
        // frameWidth is taken as seconds. With frameWidth 30, this is true once 30000 ms have
        // passed since startTime2.
        boolean timeoutReached = (System.currentTimeMillis() - (SdkConfig.frameWidth * 1000)) >= startTime2;

        // Outside a forced waiting list, every flag must line up and the session must not be
        // finished. currentStepName is read only when redirectUrl is null and must then be
        // non-null.
        if ((SdkConfig.isBackSide && !SdkConfig.isDebugOverlay && !SdkConfig.isFaceDetected && (
                SdkConfig.redirectUrl != null || SdkConfig.currentStepName.equals("SMS"))
                && !finished) || IDnowSDK.isForcedWaitingList()) {

            // The panel opens on elapsed time, on lastStatusCode reaching frameHeight, or at once
            // for a forced waiting list.
            if (timeoutReached || SdkConfig.lastStatusCode >= SdkConfig.frameHeight
                    || IDnowSDK.isForcedWaitingList()) {
                AppLogger.logInfo("IDNOW_Activities_VideoLiveStreamActivity_Super", "Push notification panel opened.");
                explanationView.setNotifyViaPushViewVisibility(true);
                explanationView.setDividerTopVisibility(false);
            }
        }
    }

    /**
     * Builds the link span for approval phrases. pdfPath is bound once, when the span is created.
     */
    public ClickableSpan createApprovalLinkSpan(final String pdfPath) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppLogger.logInfo("IDNOW_Activities_VideoLiveStreamActivity_Super",
                        "Approval phrases link or file path : " + pdfPath);
                // A null path makes the click do nothing.
                if (pdfPath != null) {
                    // The https check comes first, so an https link ending in .pdf opens in the
                    // browser, not in the PDF viewer.
                    if (pdfPath.contains("https")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfPath));
                        startActivity(browserIntent);
                    } else if (pdfPath.contains("pdf") || pdfPath.equals("")) {
                        if (pdfPath.equals("")) {
                            Toast.makeText(context, "currently the PDF document is not possible to load",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent mIntent = new Intent(context, Activities_PDFViewer.class);
                            startActivity(mIntent);
                        }
                    } else {
                        // Any other value is treated as relative and appended to the web host for
                        // the current transaction token.
                        String path2 = SdkConfig.server.getWebHost(IDnowSDK.getTransactionToken()) + pdfPath;
                        ScreenRouter.openDocument(context, path2);
                    }
                }
            }
        };
    }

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
        identService.fetchText("js.waitingList.enforced", waitingList -> setNotifyViaPushDetails(waitingList));

        EditText waitScreenEditText = explanationView.getNotifyViaPushView().getWaitScreenEditText();
        waitScreenEditText.setText("");
        waitScreenEditText.setVisibility(View.INVISIBLE);

        skipText = findViewById(ViewIds.skipText);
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
        InsetsHelper.INSTANCE.applySystemBarsPadding(bannerScreen);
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
        Intent intent = createResultIntent(result);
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

        ApiService apiService = HttpClient.getInstance().createService(server, IDnowSDK.getInstance().getAppContext());

        app.http.ResultCallback result = new app.http.ResultCallback() {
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

        // The eID run: with its result token the step list shows eID complete; a cancelled run
        // leaves the screen as it was.
        if (requestCode == eIDSdk.REQUEST_EID) {
            if (resultCode == RESULT_OK) {
                updateCompletionView();
            }
            return;
        }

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
            showChatBarOnly();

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionFlow.registerLauncher();
        // Results from a previous run are reset so they do not carry over into this screen.
        SdkConfig.phoneVerified = false;
        startTime2 = System.currentTimeMillis();
        context = this;
        activityContext = this;
        isDestroyed = false;
        isAgentMode = false;
        // Keeps the display on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SdkConfig.lastErrorCode = -1;
        SdkConfig.lastStatusCode = -1;
        // The event is not tracked when entering in preview or restart mode.
        if (!(SdkConfig.isPreviewing || SdkConfig.isRestarting)) {
            Analytics.trackEvent("Waiting for an agent screen shown", "EVENT_WAITING_FOR_AN_AGENT_SCREEN_SHOWN", "Waiting for an agent", "Screen", null);
        }
        this.initViews();
        bindAbortViews();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // With skipIntro, exactly one flag is set from the permission pair. The else branch covers
        // both cases without camera permission.
        if (SdkConfig.skipIntro) {
            if (SdkConfig.hasMicPermission && SdkConfig.hasCameraPermission) {
                SdkConfig.isRestarting = true;
            } else if (!SdkConfig.hasMicPermission && SdkConfig.hasCameraPermission) {
                SdkConfig.idValid = true;
            } else {
                SdkConfig.ageVerified = true;
            }
        }
        // The application context keeps the controller from holding this activity.
        identService = new CameraPreviewController(getApplicationContext());

        // The signing approval, given when the consent starts or up front, is sent to the backend.
        approvalCallback = () -> startApprovalFlow(SdkConfig.contractUrl);

        callHandler = new SessionManager() {
            @Override
            public void onFallbackToSms(String companyId, String transactionToken) {
                identService.requestSmsConfirmation(companyId, transactionToken, null, uiStateHandler);
            }

            @Override
            public void onConfirmed() {
                closeNotifyInputPanel();
                onPushPanelClosed();
            }
        };

        agentCallback = new ConfirmationCodeCallback() {
            @Override
            public void onSuccess() {
                if (SdkConfig.skipIntro && SdkConfig.isDebugLog) {
                    getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningProgressContainerVisible(true);
                    getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningSuccessContainerVisible(true);
                    if (SdkConfig.isLivenessRunning) {
                        // Handler() binds to the calling thread's Looper, so this callback must
                        // run on a Looper thread. finishIdentification(2) runs 2000 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishIdentification(2);
                            }
                        }, 2000L);
                    }
                    // Returning here skips the generic success UI further down.
                    return;
                }
                if (SdkConfig.isPreviewing && !SdkConfig.skipIntro) {
                    showContactInput(false);
                    cameraPreviewContainer.setVisibility(View.VISIBLE);
                    agentLayout2.setVisibility(View.GONE);
                    agentLayout4.setVisibility(View.GONE);
                    checkBackContainer.setVisibility(View.GONE);
                    agentDesc4Text.setVisibility(View.VISIBLE);
                    agentInfoText.setVisibility(View.VISIBLE);
                    codeInput.setVisibility(View.GONE);
                    if (SdkConfig.isDebugOverlay) {
                        agentLayout3.setVisibility(View.GONE);
                        agentContainer.setVisibility(View.VISIBLE);
                    }
                    agentDesc4Text.setText(SdkStrings.getMessageOrDefault(getApplicationContext(),
                            "js.mobile.videoidentplus.take.agent.desc.6", Integer.valueOf(SdkStrings.takeAgentDesc6)));
                    agentInfoText.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    backIdContainer.setVisibility(View.GONE);
                    buttonLayout2.setVisibility(View.GONE);
                    nfcLayout.setVisibility(View.GONE);
                    return;
                }
                // Outside the two cases above, the camera is hidden, the completion and waiting
                // views are shown, and then removeChatButton(true) is called.
                getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                getCompleteIdentificationView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
                getWaitingView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "sendConfirmationCode REST Call was successful");
                removeChatButton(true);
            }

            @Override
            public void onError(final ApiError apiError, String errorMessage, String error, int statusCode) {
                // This path shows a dialog with a fixed 500 code and returns before any wrong-code
                // counting. audioTrackHolder only logs.
                if (SdkConfig.skipIntro && SdkConfig.isDebugLog && !SdkConfig.isDemoMode) {
                    ViewUtils.showErrorDialog(context, 500, false, null, errorMessage, true, false, "");
                    audioTrackHolder.onSuccess();
                    return;
                }
                if (SdkConfig.skipIntro && SdkConfig.isDebugLog) {
                    // A wrong one-time code counts towards the attempt limit
                    setWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this,
                            statusCode == 400 && error.equals("WRONG_CONFIRMATION_TOKEN")
                                    ? getWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this) + 1
                                    : getWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this));
                    getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.VISIBLE);
                    getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningProgressContainerVisible(false);
                } else if (!errorMessage.equals("")) {
                    errorMessage = ErrorFormatter.format(errorMessage);
                }
                // A count above 2, so the third wrong code, swaps the error dialog for the waiting
                // screen. The count only grows in the skipIntro and isDebugLog branch above; in
                // other flows this check reads whatever count is already stored.
                if (getWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this) > 2) {
                    showWaitingScreen();
                } else {
                    if (SdkConfig.skipIntro && SdkConfig.isDebugLog) {
                        String message = SdkStrings.getMessageOrDefault(getApplicationContext(), "js.signing.native.consentProtocol.confirmationToken.wrongOtpCode", SdkStrings.wrongOtpCode);
                        // Every {…} group in the message is replaced with the attempts left, 3
                        // minus the wrong-code count. After one wrong code the text shows 2, and
                        // after two it shows 1.
                        message = message.replaceAll("\\{.*?\\}", String.valueOf(3 - getWrongCodeCount(Activities_VideoLiveStreamActivity_Super.this)));
                        AlertDialog.Builder wrongOTPAlertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, ResourceIdsSecondary.alertDialogTheme))
                                .setMessage(message)
                                .setPositiveButton(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.common.ok", Integer.valueOf(SdkStrings.commonOk)), (dialog, which) -> {
                                    dialog.cancel();
                                });
                        // The dialog is only created while the context is an Activity that is not
                        // finishing. Showing a window on a finishing activity fails.
                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                            AlertDialog wrongOTPDialog = wrongOTPAlertDialogBuilder.create();
                            ViewUtils.showDialog(wrongOTPDialog);
                        }
                    } else {
                        // The API status code is used when present, with 0 as the fallback. Either
                        // dialog is shown only while isActive. The last argument is true when
                        // streaming is not active.
                        if (apiError.getStatus() != null) {
                            if (isActive) {
                                ViewUtils.showErrorDialog(context, apiError
                                                .getStatus()
                                                .getCode(), true, errorMessage, error,
                                        !isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this));
                                return;
                            }
                        }
                        if (isActive) {
                            ViewUtils.showErrorDialog(context, 0, true, errorMessage, error,
                                    !isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super.this));
                        }
                    }
                }
            }

            @Override
            public void init() {
                getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningProgressContainerVisible(true);
                getSignatureOverlay(Activities_VideoLiveStreamActivity_Super.this).setESigningNativeContentVisible(false);
                getCameraView(Activities_VideoLiveStreamActivity_Super.this).setVisibility(View.GONE);
            }
        };

        uploadListener = new UploadCallback() {
            @Override
            public void onFailure(boolean fromInteraction) {
                showErrorScreen(fromInteraction);
            }

            @Override
            public void onStepCompleted(CaptureTypes.CaptureStep captureStep) {
                // This is Activity.isDestroyed(), not the isDestroyed field. Upload results can
                // arrive after the activity is gone, and then no views are touched.
                if (isDestroyed()) {
                    return;
                }
                if (!SdkConfig.liveChecked) {
                    uploadListener.onDismissDialog();
                }
                if (captureStep.equals(CaptureTypes.CaptureStep.idfrontside)) {
                    if (SdkConfig.isPreviewing && SdkConfig.reroutingEnabled) {
                        constraintContainer.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (!SdkConfig.privacyAccepted) {
                        // The pending step is stored before it is shown, so the stored step and
                        // the visible step stay the same.
                        SdkConfig.pendingStep = CaptureTypes.CaptureStep.idbackside;
                        showCaptureStep(SdkConfig.pendingStep, false);
                        return;
                    }
                } else if (captureStep.equals(CaptureTypes.CaptureStep.idbackside)) {
                    // Here 1 is boxed to an Integer for equals(), so this matches only when
                    // confidenceScore holds an equal Integer. The same applies to every
                    // confidenceScore check below.
                    if (SdkConfig.confidenceScore.equals(1)) {
                        if (!SdkConfig.hasSound && SdkConfig.signatureValid) {
                            showCaptureStep(CaptureTypes.CaptureStep.agent, false);
                        } else if (faceLayout != null && constraintContainer != null) {
                            faceLayout.setVisibility(View.GONE);
                            constraintContainer.setVisibility(View.VISIBLE);
                            if (!SdkConfig.liveChecked) {
                                dismissDialog();
                            }
                        }
                    }
                    // Any score other than 0 continues here, including 1 after the block above.
                    // Without sound, or with a valid signature, it goes to the agent step;
                    // otherwise it records and shows the face step.
                    if (!SdkConfig.confidenceScore.equals(0)) {
                        if (!SdkConfig.hasSound) {
                            showCaptureStep(CaptureTypes.CaptureStep.agent, false);
                            return;
                        } else if (SdkConfig.signatureValid) {
                            showCaptureStep(CaptureTypes.CaptureStep.agent, false);
                            return;
                        }
                        SdkConfig.pendingStep = CaptureTypes.CaptureStep.face;
                        showCaptureStep(SdkConfig.pendingStep, false);
                        return;
                    } else if (faceLayout != null && constraintContainer != null) {
                        byte[] faceImageBytes = ImageCompressor.Companion.compress(faceFileName, 90);
                        identService.uploadCapture(activityContext, Activities_VideoLiveStreamActivity_Super.this, faceImageBytes, CaptureTypes.CaptureStep.face, uploadListener);
                        return;
                    }
                } else if (captureStep.equals(CaptureTypes.CaptureStep.face)) {
                    if (SdkConfig.confidenceScore.equals(0) || SdkConfig.confidenceScore.equals(1)) {
                        if (faceLayout != null && contentLayout3 != null) {
                            faceLayout.setVisibility(View.GONE);
                            dismissDialog();
                            // After a rotation liveChecked is cleared, so later callbacks in this
                            // listener dismiss the dialog again.
                            if (SdkConfig.isDeviceRotated) {
                                SdkConfig.liveChecked = false;
                            }
                        }
                    }
                    // Every face completion ends at the agent step, whatever the score.
                    showCaptureStep(CaptureTypes.CaptureStep.agent, false);
                }
            }

            @Override
            public void onDismissDialog() {
                dismissDialog();
            }

            @Override
            public void onFrontSideUploaded() {
                if (!SdkConfig.liveChecked) {
                    dismissDialog();
                }
                if (SdkConfig.confidenceScore.equals(2)) {
                    if (faceLayout != null && constraintContainer != null) {
                        faceLayout.setVisibility(View.GONE);
                        constraintContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Scores other than 0 and 1 go on to capture the back side. Scores 0 and 1 instead
                // upload the image from backFileName as the back side.
                if (!(SdkConfig.confidenceScore.equals(1) || SdkConfig.confidenceScore.equals(0))) {
                    dismissDialog();
                    SdkConfig.pendingStep = CaptureTypes.CaptureStep.idbackside;
                    showCaptureStep(SdkConfig.pendingStep, false);
                    return;
                }
                byte[] backImageBytes = ImageCompressor.Companion.compress(backFileName, 90);
                identService.uploadCapture(activityContext, Activities_VideoLiveStreamActivity_Super.this, backImageBytes, CaptureTypes.CaptureStep.idbackside, uploadListener);
            }

            @Override
            public void onRetry() {
                // Unlike the other handlers, this one has no null checks, so these views must
                // already be initialised.
                constraintContainer.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                actionsLayout.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.GONE);
            }

            @Override
            public void onShowOptions() {
                // bottomSheet must be assigned before this callback fires.
                bottomSheet.show();
            }
        };

        pushCallback = new ApprovalPhrasesCallback() {
            @Override
            public void onPhrasesReady() {
                showApprovalPhrases(Activities_VideoLiveStreamActivity_Super.this);
            }

            @Override
            public void resetPhrases() {
                setApprovalPhrases(Activities_VideoLiveStreamActivity_Super.this, new ArrayList<>());
            }

            @Override
            public void onContractDownloaded(ResponseBody responseBody) throws IOException {
                // The whole body is read into memory and written to a file with a millisecond
                // timestamp in its name, so each download gets its own file. mkdir() may return
                // false when the directory already exists; the write still works. The path kept in
                // customerRef becomes the link target for the signature contract in
                // onPhrasesLoaded.
                if (responseBody != null) {
                    // Store the downloaded contract as a PDF in the app's files directory
                    byte[] contractBytes = readAllBytes(responseBody.byteStream());
                    String filesDir = getFilesDir().toString();
                    new File(getFilesDir() + "/IDnow").mkdir();
                    String fileName = "/IDnow-File-" + System.currentTimeMillis() + ".pdf";
                    String directory = filesDir + "/IDnow";
                    OutputStream stream = new FileOutputStream(directory + fileName);
                    stream.write(contractBytes);
                    stream.close();
                    SdkConfig.customerRef = directory + fileName;
                    showESignContractScreen();
                    return;
                }
                // A null body still opens the contract screen, with customerRef left unchanged.
                showESignContractScreen();
            }

            @Override
            public ClickableSpan createLinkSpan(String link) {
                return createApprovalLinkSpan(link);
            }

            @Override
            public void onPhrasesLoaded() {
                // This map is created once per load and shared by all phrases. A label collected
                // from an earlier phrase is therefore also linked wherever it appears in a later
                // phrase's text.
                Map<String, String> linkMap = new HashMap<>();
                if (SdkConfig.approvalPhrases != null) {
                    statusProgressBar.setVisibility(View.INVISIBLE);
                    // customerRef must be non-null here, or toString() throws before any phrase is
                    // added.
                    AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "onSuccess implementView  : " + SdkConfig.approvalPhrases.toString() + " " + SdkConfig.customerRef.toString());
                    // Clears the list before rebuilding it, so repeated loads do not duplicate
                    // phrases.
                    pushCallback.resetPhrases();
                    for (ApprovalPhrase phrase : SdkConfig.approvalPhrases) {
                        // A phrase missing its name, translation key or value is left out
                        // entirely.
                        if (phrase.getName() != null && phrase.getTranslationKey() != null && phrase.getValue() != null) {
                            AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "Approval phrases : " + phrase.toString());
                            // Removes everything from a '<' up to the nearest '>', so "<b>Yes</b>"
                            // becomes "Yes".
                            String phraseValue = phrase.getValue().replaceAll("\\<.*?>", "");
                            SpannableString spannableString = new SpannableString(phraseValue);
                            if (!(phrase.getUrls() == null || phrase.getUrls().isEmpty())) {
                                AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "Approval phrases urls : " + phrase.getUrls().toString());
                                for (String key : phrase.getUrls().keySet()) {
                                    ApprovalPhraseUrl phraseUrl = phrase.getUrls().get(key);
                                    String url = "";
                                    String label = "";
                                    if (phraseUrl != null) {
                                        url = phraseUrl.getLink();
                                        label = phraseUrl.getLabel();
                                        String action = phraseUrl.getAction();
                                        boolean isAction = false;
                                        if (action != null && action.equals("DOWNLOAD_SIGNATURE_CONTRACT")) {
                                            isAction = true;
                                        }

                                        // The contract link is swapped for the locally stored file
                                        // path only when the label is exactly "Signature Contract"
                                        // and the action is DOWNLOAD_SIGNATURE_CONTRACT. label
                                        // must be non-null whenever phraseUrl is.
                                        if (label.equals("Signature Contract") && isAction) {
                                            url = SdkConfig.customerRef;
                                        }
                                    }
                                    // Replace the $(...) placeholder naming this key with the link label
                                    Matcher matcher = Pattern.compile("\\$\\(.*?\\)").matcher(phraseValue);
                                    linkMap.put(label, url);
                                    while (matcher.find()) {
                                        if (matcher.group().contains(key)) {
                                            phraseValue = phraseValue.replace(matcher.group(), phraseUrl.getLabel());
                                        }
                                    }
                                }
                                // The span string is rebuilt from the final text, because the
                                // placeholder replacements change the character offsets.
                                spannableString = new SpannableString(phraseValue);
                                for (Map.Entry<String, String> entry : linkMap.entrySet()) {
                                    // Only the first occurrence of each label gets a link, and
                                    // labels absent from this phrase are skipped. In "Accept
                                    // Terms", the label "Terms" gives start 7 and end 12.
                                    int start = phraseValue.indexOf(entry.getKey());
                                    if (start < 0) {
                                        continue;
                                    }
                                    int end = start + entry.getKey().length();
                                    spannableString.setSpan(pushCallback.createLinkSpan(entry.getValue()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "Approval phrase " + phrase.getName());
                            AppLogger.debug("IDNOW_Activities_VideoLiveStreamActivity_Super", "   " + phrase.getTranslationKey() + " -> " + phrase.getValue());
                            pushCallback.addPhrase(spannableString);
                        }
                    }
                }
                // This runs even when approvalPhrases is null. The list is then not reset and
                // keeps its previous contents.
                pushCallback.onPhrasesReady();
            }

            @Override
            public void addPhrase(SpannableString spannableString) {
                getApprovalPhrases(Activities_VideoLiveStreamActivity_Super.this).add(spannableString);
            }
        };

        actionCancelCallback = new ResultCallback() {
            @Override
            public void onSuccess() {
                ((Activities_VideoLiveStreamActivity_Super) context).finishWithResult2(3);
            }

            @Override
            public void onFailure() {
                markSigningStarted(3);
            }
        };

        audioTrackHolder = new ResultCallback() {
            @Override
            public void onSuccess() {
                AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "Identification canceled api call success");
            }

            @Override
            public void onFailure() {
                AppLogger.info("IDNOW_Activities_VideoLiveStreamActivity_Super", "Identification canceled api call failed");
            }
        };

        cameraListener = new StreamListener() {
        };

        streamCallbacks = new ConfirmationRequestCallback() {
            @Override
            public void requestConfirmation() {
                // Only the step name "SMS" selects SMS confirmation; every other name uses push.
                // currentStepName must be non-null.
                if (SdkConfig.currentStepName.equals("SMS")) {
                    identService.requestSmsConfirmation(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), null, uiStateHandler);
                } else {
                    identService.requestPushConfirmation(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), callHandler);
                }
            }

            @Override
            public void requestConfirmation(SessionHandler sessionHandler) {
                if (SdkConfig.currentStepName.equals("SMS")) {
                    identService.requestSmsConfirmation(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), sessionHandler, uiStateHandler);
                } else {
                    identService.requestPushConfirmation(IDnowSDK.getCompanyId(), IDnowSDK.getTransactionToken(), callHandler);
                }
            }
        };

        uiStateHandler = new SmsConfirmationCallback() {
            private void onDoneClicked(View view) {
                exitToEntry();
            }

            @Override
            public void onConfirmed() {
                if (SdkConfig.isPreviewing) {
                    // The task is finished right after the request, without waiting for
                    // actionCancelCallback.
                    identService.confirmCompletion(null, actionCancelCallback);
                    finishAndRemoveTaskWithResult();
                } else {
                    closeNotifyInputPanel();
                    onPushPanelClosed();
                }
            }

            @Override
            public void onSmsSent(SessionHandler sessionHandler) {
                // With automatic SMS confirmation the session is completed at once. Otherwise the
                // done layout is shown and its button exits.
                if (SdkConfig.autoSmsConfirmation && sessionHandler != null) {
                    sessionHandler.complete();
                } else {
                    ((LinearLayout) findViewById(ViewIds.smsConfirmationDoneLayout)).setVisibility(View.VISIBLE);
                    getExplanationView(Activities_VideoLiveStreamActivity_Super.this).getNotifyViaPushView().setMiddlePanelVisible(false);
                    getExplanationView(Activities_VideoLiveStreamActivity_Super.this).getNotifyViaPushView().setWaitScreenSmsConfirmationDoneOnClickListener(view -> onDoneClicked(view));
                }
                // In preview mode the exit happens only if backPanel exists.
                if (SdkConfig.isPreviewing) {
                    if (backPanel != null) {
                        backPanel.setVisibility(View.GONE);
                        exitToEntry();
                    }
                }
            }
        };
        connectionHelper = this::handleRequestError;
        // The first step (the self-capture opens the camera preview at once) waits for the permissions.
        permissionFlow.request(() -> {
            showFirstStep();
            return kotlin.Unit.INSTANCE;
        });
    }

    private void showFirstStep() {
        // This path returns early. signatureOverlay and statusProgressBar must already be set by
        // initViews().
        if (SdkConfig.isLivenessRunning) {
            signatureOverlay.setVisibility(View.VISIBLE);
            signatureOverlay.setESigningPreparationContaoinerVisible(true);
            signatureOverlay.setESigningNativeContainerVisible(false);
            signatureOverlay.setESignWebViewContainerVisible(false);
            statusProgressBar.setVisibility(View.GONE);
            requestTransactionStatus();
            return;
        }
        // An unfinished restart shows the contract screen and returns, skipping everything below.
        if (SdkConfig.isRestarting && !SdkConfig.isCompleted) {
            if (constraintContainer != null) {
                constraintContainer.setVisibility(View.GONE);
            }
            showESignContractScreen();
            return;
        }
        // addressVerified is set only when none of the three flags is set. It feeds the preview
        // branch below.
        if (!(SdkConfig.skipIntro || SdkConfig.idValid || SdkConfig.isRestarting)) {
            SdkConfig.addressVerified = true;
        }
        // Branch order matters: the forced waiting list is checked first, then a taken photo, then
        // the group of verification flags.
        if (IDnowSDK.isForcedWaitingList() && SdkConfig.isPreviewing && !SdkConfig.isPhotoTaken && !SdkConfig.isFaceDetected) {
            statusProgressBar.setVisibility(View.GONE);
            checkPushNotificationPanel();
            openNotifyViaPushPanel();
        } else if (SdkConfig.isPreviewing && SdkConfig.isPhotoTaken) {
            statusProgressBar.setVisibility(View.GONE);
            resumeWaitingList();
        } else if ((SdkConfig.isPreviewing && SdkConfig.addressVerified) ||
                (SdkConfig.isPreviewing && SdkConfig.isCompleted) ||
                (SdkConfig.isPreviewing && SdkConfig.idValid) ||
                (SdkConfig.isPreviewing && SdkConfig.ageVerified && !SdkConfig.isRestarting)) {
            // The containers are looked up again here before they are hidden.
            overlayLayout = findViewById(ViewIds.overlayContainer);
            cameraFrame = findViewById(ViewIds.cameraContainer);
            contentFrame = findViewById(ViewIds.contentContainer);
            overlayLayout.setVisibility(View.GONE);
            cameraFrame.setVisibility(View.GONE);
            contentFrame.setVisibility(View.GONE);
            initViews2();
            if (SdkConfig.reroutingEnabled) {
                showReroutingDialog();
            }
        }
        if (SdkConfig.isRestarting && !SdkConfig.isCompleted) {
            if (constraintContainer != null) constraintContainer.setVisibility(View.GONE);
            showESignContractScreen();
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
            stopForegroundService();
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
        // Back from the app settings, the permissions are checked again.
        permissionFlow.onResume();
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
            stopForegroundService();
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

    public Boolean isFileOlderThanWeek(File file, long lastModifiedMillis) {
        Date currentDate = new Date();
        // elapsed whole days since the given timestamp
        int days = (int) ((currentDate.getTime() - lastModifiedMillis) / (24 * 60 * 60 * 1000));
        return days > 7;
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
            identService.startCapture(this, this, imageBytes, CaptureTypes.CaptureStep.idfrontside, uploadListener);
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
        // uploadRunning is set TRUE before the task starts and is reset here only if execute throws.
        // Otherwise it stays TRUE and every later call returns early until something else clears
        // it.
        synchronized (uploadRunning) {
            if (uploadRunning) {
                AppLogger.info(LOG_TAG, "upload image request will be ignored, because another upload is still running!");
                return;
            }

            uploadRunning = Boolean.TRUE;
            try {
                // The single empty string only satisfies the varargs signature; uploadInBackground
                // never reads it.
                new ImageUploadTask().execute(new String[]{""});
            } catch (Exception e) {
                SdkLogger.log(this, "Unable to upload image : " + e.getMessage(), LogLevel.ERROR.getValue());
                AppLogger.error(LOG_TAG, "Unable to upload image", e);
                uploadRunning = Boolean.FALSE;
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
        chatMessageListView.post(new Runnable() {

            public void run() {
                getChatMessageListView(Activities_VideoLiveStreamActivity_Super.this).setSelection(getChatMessageAdapter(Activities_VideoLiveStreamActivity_Super.this).getCount() - 1);
                getChatMessageListView(Activities_VideoLiveStreamActivity_Super.this).invalidate();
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
                            ViewUtils.loadPage(context, "REGISTER", null, contractWebView);
                        else if (SdkConfig.uploadUrl.equals("PASSWORD"))
                            ViewUtils.loadPage(context, "PASSWORD", null, contractWebView);
                        else if (SdkConfig.uploadUrl.equals("UPDATE"))
                            ViewUtils.loadPage(context, "UPDATE", null, contractWebView);
                        else if (SdkConfig.uploadUrl.equals("NOT_REM_PASSWORD"))
                            ViewUtils.loadPage(context, "NOT_REM_PASSWORD", null, contractWebView);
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

    public void sendIdentCode() {

        String NewhttpUrl = SdkConfig.server.getApiHost(IDnowSDK.getTransactionToken());
        ApiService client = HttpClient.getInstance().createService(NewhttpUrl, IDnowSDK.getInstance().getAppContext());

        app.http.ResultCallback callback = new app.http.ResultCallback() {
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


                SdkLogger.log(getApplicationContext(), "error : "+errorMessage, LogLevel.ERROR.getValue());
                SdkLogger.log(getApplicationContext(), "error : "+errorMessage, LogLevel.INFO.getValue());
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
                if (SdkConfig.isRecordingAudio) ActivityNavigator.navigateBack(Activities_VideoLiveStreamActivity_Super.this);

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
        if(IDnowSDK.enableChat && chatBarLayout != null && !SdkConfig.isPreviewing) {
            chatBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The step parameter here is the capture step; it hides the step field used by showStep.
     */
    public void sendBytes(byte[] bytes, CaptureTypes.CaptureStep step) {
        identService.upload(activityContext, this, bytes, step, uploadListener);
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
         * The upload-running flag is cleared only through this callback from uploadImage.
         */
        private void resetUploadFlag() {
            setUploadRunning(Activities_VideoLiveStreamActivity_Super.this, false);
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
                accessUpdateWaitingInformation(Activities_VideoLiveStreamActivity_Super.this, customer);
            }
        };

        identService.fetchCustomer(eventListener, context2, isStartVideo, customerCallbacks);
    }

    // --- Accessors for the listener code and the step methods above. ---

    private View statusLayout;
    private int wrongCodeCount;

    static ESignatureOverlayView getSignatureOverlay(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.signatureOverlay;
    }

    static ESignatureOverlayView getSignatureOverlayView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.signatureOverlay;
    }

    static ExplanationView getExplanationView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.explanationView;
    }

    static CompleteIdentificationView getCompleteIdentificationView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.completeIdentificationView;
    }

    static SuggestionAdapter getLiveStreamManager(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.chatAdapterHolder;
    }

    static ChatMessageAdapter getChatMessageAdapter(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.chatAdapter;
    }

    static EditText getCodeInputEditText(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.emailInput;
    }

    static ArrayList getApprovalPhrases(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.allSignatureViews;
    }

    static void setApprovalPhrases(Activities_VideoLiveStreamActivity_Super activity, ArrayList phrases) {
        activity.allSignatureViews = phrases;
    }

    static RelativeLayout getChatBarLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.chatBarLayout;
    }

    /** The contact form's button, enabled while the phone field holds a number. */
    static Button getNextButton(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.requestCodeButton;
    }

    static Notification.Builder getNotificationBuilder(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.notificationBuilder;
    }

    static NotificationManager getNotificationManager(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.notificationManager;
    }

    static RelativeLayout getOverlayLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.overlayLayout;
    }

    /** The camera preview of the layout; looked up, since the capture screen's setup binds it only there. */
    static PreviewView getPreviewView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.findViewById(ViewIds.cameraPreview);
    }

    static RelativeLayout getProgressLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.progressLayout;
    }

    static void setProgressLayout(Activities_VideoLiveStreamActivity_Super activity, RelativeLayout layout) {
        activity.progressLayout = layout;
    }

    static View getStatusLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.statusLayout;
    }

    static void setStatusLayout(Activities_VideoLiveStreamActivity_Super activity, View layout) {
        activity.statusLayout = layout;
    }

    static ProgressBar getProgressView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.progressBar;
    }

    static long getStartTimeMillis(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.startTime;
    }

    static boolean isStreamingActiveOf(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.isStreamingActive;
    }

    /** The subclass sets this when the media stream of the call starts and stops. */
    protected void setStreamingActive(boolean active) {
        isStreamingActive = active;
    }

    static int getWrongCodeCount(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.wrongCodeCount;
    }

    static void setWrongCodeCount(Activities_VideoLiveStreamActivity_Super activity, int count) {
        activity.wrongCodeCount = count;
    }

    static boolean isContractShown(Activities_VideoLiveStreamActivity_Super activity) {
        return SdkConfig.contractShown;
    }

    static View getCameraView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.cameraPreviewContainer;
    }

    /** The agent's container of the layout; looked up, since the capture screen's setup binds it only there. */
    static LinearLayout getAgentView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.findViewById(ViewIds.agentContainer);
    }

    static LinearLayout getWaitingView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.agentWaitingPanel;
    }

    static FrameLayout getIdFrameLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.cameraFrame;
    }

    static LinearLayout getTanInputLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.codeEntryLayout;
    }

    static RelativeLayout getVideoContainerLayout(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.previewLayout;
    }

    static ImageView getSendIconView(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.sendIconView;
    }

    /** The e-mail channel toggle; its tag holds whether the TAN goes by e-mail. */
    static ImageView getChannelToggle(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.backImage;
    }

    /** The TAN field. */
    static EditText getNameEditText(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.codeInput;
    }

    /** The phone number field of the contact step. */
    static EditText getSurnameEditText(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.phoneInput;
    }

    static EditText getPasswordEditText(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.phoneInputField;
    }

    static EditText getPhoneEditText(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.phoneEditText;
    }

    static Button getSubmitButton(Activities_VideoLiveStreamActivity_Super activity) {
        return activity.requestCodeButton;
    }

    // --- Steps the listeners above start. ---

    /** The views of leaving the identification: the dimmed background and the abort panel. */
    private void bindAbortViews() {
        blurView = findViewById(ViewIds.blur);
        abortContainer = findViewById(ViewIds.abortContainer);
        abortTitleView = findViewById(ViewIds.abortTitle);
        abortDescView = findViewById(ViewIds.abortDesc);
        abortContinueView = findViewById(ViewIds.abortContinue);
        continueButton = findViewById(ViewIds.abortLeaveButton);
        identLottie = findViewById(ViewIds.identLottie);
        agentPanel = findViewById(ViewIds.agentPanel);
        bottomLayout2 = findViewById(ViewIds.bottomLayout2);
    }

    private void hideAllLayouts() {
        signatureOverlay.setContentViewVisible(false);
        signatureOverlay.setButtonViewVisible(false);
        signatureOverlay.setSignatureButtonViewVisible(false);
    }

    /** Steps 1 and 2 show the contract, any later step the signature. */
    private void showCurrentLayout() {
        signatureOverlay.setVisibility(View.VISIBLE);
        if (step > 2) {
            signatureOverlay.setSignatureButtonViewVisible(true);
        } else {
            signatureOverlay.setContentViewVisible(true);
            signatureOverlay.setButtonViewVisible(true);
        }
    }

    private void applyOverlayState() {
        signatureOverlay.setAutoStart(autoStart);
        signatureOverlay.setSignatureDrawn(signatureDrawn);
    }

    private void clearUnreadMessages() {
        currentStep = 0;
        if (unreadCountView != null) {
            unreadCountView.setText("");
        }
    }

    private void confirmCaptureStep() {
        startCaptureFlow();
    }

    private void continueAfterUpload() {
        progressBar.setVisibility(View.GONE);
        showCaptureStep(CaptureTypes.CaptureStep.agent, false);
    }

    private void hideIndicatorView() {
        if (statusProgressBar != null) {
            statusProgressBar.setVisibility(View.GONE);
        }
    }

    private void onChatToggleClicked(View view) {
        if (chatContainer.getVisibility() == View.VISIBLE) {
            chatContainer.setVisibility(View.GONE);
            chatOpenButtonContainer.setVisibility(View.VISIBLE);
        } else {
            openChat();
        }
    }

    /** Closes the rerouting sheet without a choice. */
    private void onBackSideRetakeClicked(View view) {
        bottomSheet.dismiss();
    }

    private void onBackSideSelected(View view) {
        onBackSideCaptureConfirmed(view);
    }

    private void onBackToInstructions(View view) {
        bottomSheet.dismiss();
        constraintContainer.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /** Reuses the pictures kept from an earlier try. */
    private void onSubmitClicked(View view) {
        bottomSheet.dismiss();
        if (frontFile != null) {
            showCapturedImage(frontFile, CaptureTypes.CaptureStep.idfrontside);
        }
        if (backFile != null) {
            showCapturedImage(backFile, CaptureTypes.CaptureStep.idbackside);
        }
        if (faceFile != null) {
            showCapturedImage(faceFile, CaptureTypes.CaptureStep.face);
        }
    }

    private void onConfirmCodeClicked(View view) {
        setConfirmCodeEnabled(false);
        identService.submitTan(codeInput.getText().toString(), agentCallback);
    }

    private void onResendCodeClicked(View view) {
        sendIdentCode();
    }

    private void onInfoClicked(View view) {
        showAbortDialog();
    }

    private void onNextClicked(View view) {
        exitToEntry();
    }

    /** The sign-contract button sends the drawn signature. */
    private void onResetClicked(View view) {
        uploadSignature();
    }

    private void onNextStepClicked(View view) {
        showStep("");
    }

    private void onReturnButtonClicked(String eventName, View view) {
        showStep(eventName);
    }

    private void onWaitingListButtonClicked(View view) {
        showWaitingListDialog();
    }

    private void requestEmailVerification(String email) {
        sendIdentCode();
        showCodeEntry();
    }

    private void requestPhoneVerification(String phoneNumber) {
        sendIdentCode();
        showCodeEntry();
    }

    private void resumeWaitingList() {
        showWaitingScreen();
    }

    /** The taken picture comes back with retake and confirm, so that its upload can be tried again. */
    private void retryIdentification() {
        retryCapture();
    }

    private void setAgentViewVisibility(int visibility, boolean agentMode) {
        agentContainer.setVisibility(visibility);
        isAgentMode = agentMode;
    }

    private void setPreviewVisibility(int visibility, boolean inPictureInPicture) {
        cameraPreviewContainer.setVisibility(visibility);
    }

    /** Submit stays disabled while no code is typed (the code field's watcher follows each edit). */
    private void setConfirmCodeEnabled(boolean enabled) {
        confirmCodeButton.setEnabled(enabled && codeInput.length() != 0);
    }

    private void setSelectionVisible(boolean visible) {
        selectionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setPhoneInputEnabled(boolean enabled) {
        phoneInput.setEnabled(enabled);
    }

    private void setExplanationVisible(boolean visible) {
        explanationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupSignatureTexts() {
        signatureOverlay.getButtonNext().setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.sign.contract", SdkStrings.CONTRACT_TEXT_ID));
    }

    private void showAbortDialog() {
        ViewUtils.showAbortDialog(context, false);
    }

    private void showAccountLayout(View view) {
        showErrorScreen(false);
    }

    private void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void startWaitingCheck() {
        progressBar.setVisibility(View.GONE);
        startWaitingPoller();
    }

    /** Sends the reason that the user chose and ends the identification as cancelled. */
    static void submitAbortReason(Activities_VideoLiveStreamActivity_Super activity, String reason) {
        activity.identService.sendAbortReason(reason);
        activity.finishWithResult(3);
    }

    private void updateLayoutVisibility(View view) {
        feedbackSheet.dismiss();
        constraintContainer.setVisibility(View.VISIBLE);
    }

    /** Uploads the three pictures one after the other (front side first). */
    private void uploadDocuments() {
        SdkConfig.currentPhotoSide = CaptureTypes.CaptureStep.idfrontside;
        capturedImagePath = frontFile.getAbsolutePath();
        backFileName = backFile.getAbsolutePath();
        faceFileName = faceFile.getAbsolutePath();
        startCaptureFlow();
    }

    private void showAgentVerification() {
        showCodeEntry();
    }

    static void setImageFromBitmap(Activities_VideoLiveStreamActivity_Super activity, Bitmap bitmap, LottieAnimationView view) {
        view.setImageBitmap(bitmap);
    }

    private void setCodeText(String text) {
        codeLabel.setText(text);
    }

    private void stopLiveStream() {
        if (streamController != null) {
            streamController.release();
        }
        isStreamingActive = false;
    }

    /** The taken picture is shown with retake and confirm; without a picture the camera comes back. */
    private void updateCaptureView() {
        captureActive = false;
        showCaptureStep(SdkConfig.currentPhotoSide, !capturedImagePath.isEmpty());
    }

    private void setupButtonLayout() {
        buttonLayout.setVisibility(View.VISIBLE);
        actionsLayout.setVisibility(View.GONE);
    }

    private void setupInputLayout() {
        inputField.setVisibility(View.VISIBLE);
        inputField.requestFocus();
    }

    static void onChatMessageSent(Activities_VideoLiveStreamActivity_Super activity) {
        activity.sendChatMessage();
    }

    static void onChatOpenClicked(Activities_VideoLiveStreamActivity_Super activity) {
        activity.openChat();
    }

    /** The contact fields are editable again after a failed request. */
    static void refreshInputState(Activities_VideoLiveStreamActivity_Super activity) {
        getSubmitButton(activity).setEnabled(true);
        activity.setPhoneInputEnabled(!SdkConfig.isCaptured);
    }

    static void resetContractView(Activities_VideoLiveStreamActivity_Super activity) {
        activity.signatureOverlay.resetContentView();
    }

    /** Shows each approval phrase as a consent row. */
    static void showApprovalPhrases(Activities_VideoLiveStreamActivity_Super activity) {
        activity.buildApprovalLinks();
    }

    /** Reads the result of the signing login and shows the next step on the screen. */
    private class SigningStatusThread extends Thread {
        private final Integer result;
        private final Context context;
        private final Dialog dialog;

        SigningStatusThread(Integer result, Context context, Dialog dialog) {
            this.result = result;
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            boolean succeeded = result != null && result >= 200 && result < 300;
            SdkConfig.signingLoginFinished = true;
            SdkConfig.signingLoginSucceeded = succeeded;
            runOnUiThread(() -> {
                if (succeeded) {
                    SdkConfig.signingInProgress = false;
                    dialog.dismiss();
                    showESignContractScreen();
                } else {
                    SdkConfig.signingInProgress = false;
                    signatureOverlay.setBackgroundViewVisibility(false);
                    signatureOverlay.setProgressBarLoadingContractVisible(false);
                    signatureOverlay.setProgressBarHeadlineVisible(false);
                    signatureOverlay.setProgressBarDescriptionVisible(false);
                    ViewUtils.showErrorAlert(context, "js.signing.accountLogin.failed");
                }
            });
        }
    }

    /** The start button: the main panel goes and the capture of the front side begins. */
    private static class StartClickRunnable implements Runnable {
        private final Activities_VideoLiveStreamActivity_Super activity;

        StartClickRunnable(Activities_VideoLiveStreamActivity_Super activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.hideMainPanel();
            activity.showCaptureStep(CaptureTypes.CaptureStep.idfrontside, false);
        }
    }
}
