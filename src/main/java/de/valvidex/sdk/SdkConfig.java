/*
 * Keeps the SDK's configuration and run-time session state in public static fields, so every
 * screen and helper shares one global copy without passing objects around. Fields keep the
 * defaults from their initializers until code elsewhere overwrites them, and nothing in this class
 * resets them between sessions. The static block fills stepProgress once, when the class loads,
 * mapping progress-event names to step numbers. getApiHost builds the API host from the selected
 * server and the current transaction token on each call. The two nested enums supply the values
 * for captureMode and for the colour layers of UI overrides.
 */
package de.valvidex.sdk;

import de.valvidex.android.eid.models.ApprovalPhrase;
import de.valvidex.sdk.models.Models_PDFDocument;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.OverlayShape;
import de.valvidex.sdk.util.RemoteAnimationsCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SdkConfig {

    /**
     * Identifiers start as empty strings rather than null, so string calls on them work before a
     * session assigns real values.
     */
    public static String transactionId = "";
    public static String sessionId = "";
    public static boolean cameraReady = false;
    public static boolean faceMatchEnabled = false;
    public static String errorMessage = "";
    /**
     * Null until a capture step is assigned; readers must handle the unset case.
     */
    public static CaptureTypes.CaptureStep pendingStep;
    public static String language = "";
    public static CaptureTypes.DocumentType pendingOverlay;
    public static boolean videoRecording = false;
    public static boolean flashEnabled = false;
    /**
     * Unlike most string fields here, userId has no initializer and stays null until set.
     */
    public static String userId;
    public static boolean sendEnabled;
    public static boolean sdkInitialized = false;
    /**
     * Raw Class type, so nothing checks which class is stored; null until assigned.
     */
    public static Class callbackClass;
    public static Models_PDFDocument[] pdfDocuments;
    public static String locale = "";
    public static String[] allowedCountries;
    /**
     * An empty array by default, so loops over the phrases run zero times instead of failing on
     * null.
     */
    public static ApprovalPhrase[] approvalPhrases = new ApprovalPhrase[0];
    /**
     * Read by getApiHost each time it is called, so changing this field redirects later requests
     * without further steps.
     */
    public static IDnowSDK.Server server = IDnowSDK.Server.DEV;
    public static boolean debugMode = true;
    public static boolean autoStartEnabled = false;
    public static boolean cameraPreviewEnabled = false;
    public static boolean uploadEnabled = false;
    /**
     * Server texts by key, which take the place of the bundled strings (Localization).
     */
    public static Map<String, String> extraParams;
    public static String userAgent = "";
    public static boolean skipIntro = false;
    public static boolean showHints = false;
    public static boolean allowRetry = false;
    public static boolean requireLiveness = false;
    /**
     * -1 marks that no status or response code has been recorded yet.
     */
    public static int lastStatusCode = -1;
    public static int lastResponseCode = -1;
    /**
     * Per-flow attempt limits; these are separate from retryLimit and maxSelfieRetries further
     * down, and nothing in this class links them.
     */
    public static int maxIdAttempts = 3;
    public static int maxSelfieAttempts = 3;
    /**
     * 40000 ms, that is 40 seconds.
     */
    public static int socketTimeoutMs = 40000;
    public static int sessionStatus = -1;
    public static boolean isLandscape;
    public static boolean isPaused;
    public static boolean isFinishing;
    public static boolean waitingForUser;
    public static boolean isCensored;
    public static boolean isOffline;
    public static boolean usesCustomTheme;
    public static boolean showProgress = true;
    public static boolean hasFlash;
    public static boolean isVerified;
    public static boolean showHelp = true;
    public static boolean isUploading;
    public static boolean isCaptured;
    public static int eventCount;
    public static int failureCount;
    public static boolean isEditing;
    public static boolean hasError;
    public static boolean isRecording;
    public static boolean isFrontCamera;
    public static boolean isConfirmed;
    public static boolean isLoading;
    public static boolean isCancelled;
    public static boolean isTorchOn;
    public static String cancelReason = "";
    public static boolean isDocumentSide;
    public static boolean isBackSide;
    public static String currentStepName = "";
    /**
     * Frame size and rotation stay at -1 until a camera frame has been measured.
     */
    public static int frameWidth = -1;
    public static int frameHeight = -1;
    public static int frameRotation = -1;
    public static boolean isSelfieMode;
    public static boolean isFaceDetected;
    public static boolean isPhotoTaken;
    public static boolean isAudioMuted;
    public static String redirectUrl = null;
    public static boolean isCameraOpen = true;
    public static boolean isLegacyMode;
    public static boolean isDebugOverlay;
    public static boolean isNetworkSlow;
    /**
     * 200000 ms is 200 seconds, or 3 minutes 20 seconds.
     */
    public static long maxRecordingMs = 200000;
    public static int frameIntervalMs = 1000;
    /**
     * WaitingScreenFragment passes this value to its WaitingTimer when a page has no animation
     * file, so with the default of 2000 the page reports ready after that delay.
     */
    public static int hintDelayMs = 2000;
    public static String sessionLabel = "";
    /**
     * Step names kept as mutable strings; since none is final, any class can replace them at run
     * time.
     */
    public static String frontSideStep = "idfrontside";
    public static String backSideStep = "idbackside";
    public static String selfieStep = "selfie";
    public static String currentPage = "";
    public static String takePictureStep = " takepicture";
    public static String retakeStep = "retakepicture";
    public static String continueStep = "continue";
    public static String tanInput = "";
    public static String smsCode = "";
    public static String idNumber = "";
    public static String mrzData = "";
    public static String lastMessage = "";
    public static boolean isDebugLog;
    public static boolean isTestMode;
    /**
     * Raw Map type, so keys and values are untyped and readers must cast what they take out.
     */
    public static Map pendingRequests = new HashMap<>();
    /**
     * The reference is final but the contents are not: entries can still be added or changed after
     * the static block runs.
     */
    public static final Map stepProgress = new HashMap<>();

    static {
        // Several event names share a number, for example finishedFace and finishedIdType both map
        // to 2, so a step number alone does not tell which event produced it.
        stepProgress.put("connecting", 0);
        stepProgress.put("connectionEstablished", 1);
        stepProgress.put("initialComparisonDone", 1);
        stepProgress.put("finishedFace", 2);
        stepProgress.put("finishedIdType", 2);
        stepProgress.put("finishedIdFrontside", 3);
        stepProgress.put("finishedIdBackside", 4);
        stepProgress.put("wiggleDone", 5);
        stepProgress.put("", 6);
        stepProgress.put("idNumberDone", 7);
        stepProgress.put("finishedCensoringFront", 7);
        stepProgress.put("finishedCensoringBack", 7);
        stepProgress.put("finishedIntegrityIdData", 7);
        stepProgress.put("finishedIntegrityMrz", 7);
        // tanDone and finished both map to 8.
        stepProgress.put("tanDone", 8);
        // The agent's last step: "identification complete" (texts of step 8).
        stepProgress.put("finished", 8);
        stepProgress.put("doUserStep", 25);
    }

    public static String stepTag = "";
    public static String lastUrl = "";
    public static String inputBuffer = "";
    public static boolean isReady;
    /**
     * Poll interval in seconds; lastPollTime and pollCount start at 0 and are not updated by this
     * class.
     */
    public static int pollIntervalSec = 15;
    public static long lastPollTime = 0;
    public static int pollCount = 0;
    public static boolean hasPendingPoll;
    public static String uploadToken = "";
    public static String deviceId = "";
    public static String uuid = "";
    public static String channel = "";
    public static boolean isLocked;
    public static String hologramPath = "/hologramvideo.mp4";
    public static int videoFps = 30;
    /**
     * Defaults to PHOTO from the CaptureMode enum declared below.
     */
    public static CaptureMode captureMode = CaptureMode.PHOTO;

    public static boolean isSwitching;
    public static boolean isVisible = true;
    public static String firstName = "";
    public static String lastName = "";
    public static String birthDate = "";
    public static String birthPlace = "";
    public static String nationality = "";
    public static String documentNumber = "";
    /**
     * Certificate providers are null until assigned elsewhere.
     */
    public static CertificateProvider frontCertProvider;
    public static CertificateProvider backCertProvider;
    public static CertificateProvider rootCertProvider;
    public static OverlayShape overlayShape = OverlayShape.OVAL;
    public static RemoteAnimationsCollection remoteAnimations;
    /**
     * Boxed Boolean fields can be set to null, unlike the primitive booleans, and unboxing a null
     * one throws NullPointerException.
     */
    public static Boolean defaultTrue = true;
    public static Boolean defaultFalse = false;
    /**
     * Starts at 230, just below the 255 that panelAlpha starts at.
     */
    public static int overlayAlpha = 230;
    public static boolean hasCameraPermission;
    public static boolean hasMicPermission;
    public static boolean isFlashSupported;
    public static boolean isTorchAvailable;
    public static boolean isStopped;
    public static boolean isSkipped;
    public static boolean isCompleted;
    public static boolean hasNetwork;
    public static String statusMessage = "";
    public static boolean isInitialized;
    public static boolean isStarted;
    public static boolean isReadyToUpload;
    public static boolean hasPermissions;
    public static boolean isUploadComplete;
    public static String errorDetail = "";
    public static int retryAttempt;
    public static int totalSteps;
    public static int currentStep;
    public static int lastStep;
    public static int remainingSec;
    /**
     * Starts at -1, which is not a valid array index, so it must be assigned before being used as
     * one.
     */
    public static int selectedIndex = -1;
    public static Boolean isAdvanced = true;
    public static boolean isPreviewing;
    public static boolean isMirrored;
    public static boolean isLowLight;
    public static boolean isSdkReady;
    public static boolean isRestarting;
    public static boolean hasSound;
    public static boolean isDeviceRotated;
    /**
     * Holds a country display name, not a code.
     */
    public static String defaultCountry = "Germany";
    /**
     * Capture begins on the front side of the ID unless something else sets another step.
     */
    public static CaptureTypes.CaptureStep currentPhotoSide = CaptureTypes.CaptureStep.idfrontside;
    public static boolean isSidePicked;
    public static boolean isFrontCaptured;
    public static boolean isBackCaptured;
    public static boolean isSelfieCaptured;
    public static boolean isRetaking;
    public static String cancelMessage = "Identification candeled eid";
    /**
     * Independent of maxIdAttempts and maxSelfieAttempts above; each limit is read only where its
     * own field is used.
     */
    public static int retryLimit = 10;
    public static int maxSelfieRetries = 12;
    public static boolean isLivenessPassed;
    public static boolean isDocumentValid;
    public static boolean isDataSent;
    public static boolean isSmsSent;
    public static String smsText = "";
    public static boolean isNetworkAvailable;
    /**
     * The verification and consent flags all start false and stay false until the flow sets them.
     */
    public static Boolean termsAccepted = false;
    public static Boolean privacyAccepted = false;
    public static Boolean marketingAccepted = false;
    public static Boolean faceMatched = false;
    public static Boolean idValid = false;
    public static Boolean mrzValid = false;
    public static Boolean ageVerified = false;
    public static Boolean addressVerified = false;
    public static Boolean emailVerified = false;
    public static Boolean phoneVerified = false;
    public static Boolean fraudCheckPassed = false;
    public static Boolean sanctionsCleared = false;
    public static Boolean pepCleared = false;
    public static Boolean creditChecked = false;
    public static Boolean docExpired = false;
    /**
     * A boxed Integer -1 held as a Number, so reading it with doubleValue() gives -1.0 until a
     * real score replaces it.
     */
    public static Number confidenceScore = -1;
    public static Boolean liveChecked = false;
    public static Boolean signatureValid = false;
    public static Boolean photoMatched = false;
    public static String sessionUrl = "";
    public static String callbackUrl = "";
    public static int attemptCount;
    public static int resultCode = -1;
    public static String errorCode = "";
    public static Boolean isCameraAllowed = true;
    public static boolean isRecordingStopped;
    public static String transactionRef = "";
    public static String customerRef = "";
    public static String partnerRef = "";
    public static Boolean isDeleted = false;
    public static boolean isProcessing;
    public static boolean isPendingUpload;
    public static boolean isResumed;
    public static boolean isFinished;
    public static String uploadUrl = "";
    public static boolean isRetryEnabled;
    public static boolean isAutoAdvance = true;
    public static boolean isRotating;
    public static float brightnessLevel = 0;
    public static int widthPx = 0;
    public static int heightPx = 0;
    public static boolean isFlashOn;
    public static boolean isMuted;
    public static boolean isRecordingAudio;
    public static boolean isFaceOnly;
    public static boolean isScreenOn = true;
    public static boolean isLivenessRunning;
    public static boolean isOcrRunning;
    /**
     * Raw List, like pendingRequests, with untyped elements.
     */
    public static List pendingDocs = new ArrayList<>();
    public static String jobId = "";
    public static String jobStatus = "";
    public static boolean isSimulated;
    public static boolean isLogging;
    public static boolean isDemoMode;
    public static boolean isIgnoreErrors;

    // Settings and state of the video identification's screens, read and written by its activity.
    public static boolean accountDataStored;
    public static boolean alternativeLayout;
    public static boolean autoSmsConfirmation;
    public static boolean boldTitles;
    public static boolean chatBarHidden;
    public static boolean clearActivityStack;
    public static boolean contractPreviewHidden;
    public static boolean contractShown;
    public static boolean customWaitingBackground;
    public static boolean customWaitingScreen;
    public static boolean eSignEnabled;
    public static boolean emailFlag;
    public static boolean emailTanEnabled;
    public static boolean embeddedCompletion;
    public static boolean hasAdditionalStep;
    public static boolean hideWaitingInstruction;
    public static boolean maskPersonalData;
    public static boolean maskedContactsEnabled;
    public static boolean phoneNumberLocked;
    public static boolean phoneTanEnabled;
    public static boolean receiveWaiting;
    public static boolean reroutingEnabled;
    public static boolean signingAccountConfirmed;
    public static boolean signingInProgress;
    public static boolean signingLoginFinished;
    public static boolean signingLoginSucceeded;
    public static boolean signingRequestActive;
    public static boolean signingRequestFailed;
    public static boolean skipWaitingDialog;
    public static boolean storedIdentityEnabled;
    public static boolean storedIdentitySkipped;
    public static boolean tanChannelSelectable;
    public static boolean translucentPanel;
    public static boolean uiOverridesEnabled;
    public static boolean underlineLinks;
    public static boolean useCutoutOverlay;
    public static boolean whiteLogo;
    /**
     * Boxed Booleans, so they share the null-unboxing rule of the other Boolean fields.
     */
    public static Boolean overlayShown = false;
    public static Boolean overlayRequested = false;
    public static String contractUrl = "";
    public static String customStepContent = "";
    public static String customStepTitle = "";
    public static String maskedEmail = "";
    public static String maskedPhone = "";
    /**
     * The unmasked contact details are kept alongside the masked forms above, so both versions
     * exist at the same time.
     */
    public static String originalEmail = "";
    public static String originalPhone = "";
    public static String receiveToken = "";
    public static String signingPhoneNumber = "";
    public static String storedAccountData = "";
    public static String storedEmail = "";
    public static String storedPhoneNumber = "";
    /**
     * -1 while unknown.
     */
    public static int estimatedWaitingTime = -1;
    /**
     * Queue position and waiting-list position are separate fields, both -1 until known.
     */
    public static int positionInQueue = -1;
    public static int lastErrorCode = -1;
    public static int waitingListPosition = -1;
    /**
     * Alpha (0-255) of the camera screen's panels.
     */
    public static int panelAlpha = 255;
    /**
     * Null until a side is chosen for retaking; unlike currentPhotoSide it has no default.
     */
    public static CaptureTypes.CaptureStep retakePhotoSide;
    /**
     * UI element -> (layer -> colour string) overrides.
     */
    public static Map overriddenUIElements = new HashMap<>();

    /**
     * Nothing is cached: the server and the token are read again on each call.
     */
    public static String getApiHost() {
        return server.getApiHost(IDnowSDK.getTransactionToken());
    }

    public enum CaptureMode {VIDEO, PHOTO}

    /**
     * The layer keys used in the overriddenUIElements map; because that map is raw, its type does
     * not force the keys to be these values.
     */
    public enum OverlayLayer {BACKGROUND, FOREGROUND, TEXT}
}
