package de.valvidex.sdk.Activities;

import base.BaseActivity;
import base.EidConfig;
import stream.StreamConfig;
import stream.StreamSession;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.insets.InsetsHelper;
import app.ui.SuggestionAdapter;
import de.valvidex.android.eid.eIDSdk;
import de.valvidex.sdk.ColorRes;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ResourceIdsSecondary;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.util.ActivityNavigator;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.SessionHandler;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;
import camera.CameraManager2;
import java.io.File;
import java.util.ArrayList;

/**
 * This is the abstract base of the live-stream screen. It receives stream callbacks, view clicks
 * and suggestion selections, and holds the views that subclasses update.
 */
public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {

	public TextView agentInfoText;
	public TextView headerText;
	public TextView headlineTextView;
	public TextView chatCounterView;
	public TextView agentWaitingHeader;
	public LottieAnimationView documentAnimation;
	public TextView cancelHintText;
	public TextView counterView;
	public LottieAnimationView backHandAnimation;
	public Button nextButton;
	public TextView agentTitleLabel;
	public LottieAnimationView faceAnimation;
	public Context context;
	EditText codeInput;
	public LottieAnimationView animationView;
	public TextView waitingEmailText;
	public LottieAnimationView frontStatusAnimation;
	public TextView waitingMessageText;
	Context activityContext;
	public LottieAnimationView faceStatusAnimation;
	public byte[] imageBytes;
	Button confirmButton;
	public LottieAnimationView waitingAnimation;
	Button cancelButton2;
	public TextView checkingFrontLabel;
	public TextView agentStatusText;
	public TextView bottomLabelText;
	public RelativeLayout rootLayout;
	public ImageView logoImage;
	public TextView bannerText;
	private EditText sessionNameInput;
	public TextView cancelLabel;
	private EditText agentInput;
	public TextView backTitleLabel;
	private Button sendButton;
	public TextView explanationTitle;
	public ProgressBar loadingBar;
	public EditText inputField;
	public TextView agentLabel;
	public ProgressBar secondaryLoadingBar;
	public TextView contractTitleView;
	private Button skipButton;
	private SuggestionAdapter chatAdapterHolder;
	SharedPreferences preferences;
	private NotificationManager notificationManager;
	private View bottomDivider;
	private TextView bodyLabelText;
	public FrameLayout cameraFrame;
	private View blurView;
	private View mainContent;
	public LinearLayout actionsLayout;
	public LinearLayout accountLayout;
	public LottieAnimationView blinkAnimation;
	private Button retakeButton;
	public LinearLayout agentLayout2;
	public LinearLayout buttonLayout;
	private SessionHandler notifyView;
	public LinearLayout backPanel;
	StreamSession streamSession;
	public LinearLayout faceLayout;
	StreamConfig streamConfig;
	public LinearLayout agentLayout3;
	public ConstraintLayout constraintContainer;
	private CameraCutoutOverlayView cutoutOverlay;
	public View cameraPreviewContainer;
	private ImageView facePreviewImage;
	public PreviewView cameraPreview;
	public LottieAnimationView loadingSpinner;
	public CameraManager2 cameraController;
	public LottieAnimationView lookUpAnimation;
	LinearLayout contentLayout;
	public LinearLayout contentLayout2;
	public LinearLayout feedbackContent;
	LinearLayout backIdContainer;
	public LinearLayout agentContainer2;
	LinearLayout buttonLayout2;
	LinearLayout nfcLayout;
	private FrameLayout previewFrame;
	LinearLayout agentLayout4;
	public LinearLayout agentContainer;
	private RelativeLayout accountLayout3;
	LinearLayout checkBackContainer;
	public LinearLayout footerContainer;
	private RelativeLayout bannerLayout;
	LinearLayout agentLayout5;
	public LinearLayout buttonContainer;
	private RelativeLayout bottomLayout3;
	ConstraintLayout contentLayout3;
	private RelativeLayout overlayLayout;
	public LottieAnimationView frontCheckAnimation;
	public Button backButton2;
	private ImageView frontPreviewImage;
	public LottieAnimationView arrowAnimation;
	private ImageView backPreviewImage;
	public LottieAnimationView loadingAnimation2;
	public TextView agentTextLabel;
	public BottomSheetDialog bottomSheet;
	public LottieAnimationView checkAnimation2;
	public TextView emailText;
	public BottomSheetDialog feedbackSheet;
	private long startTime2;
	public LottieAnimationView successAnimation;
	public TextView genderText;
	public LottieAnimationView dropdownSpinner;
	private TextView reconnectingText;
	public LottieAnimationView errorAnimation;
	public TextView languageText;
	public LottieAnimationView cameraAnimation;
	public TextView offlineText;
	public LottieAnimationView agentIdleAnimation;
	public TextView minutesText;
	public TextView agentNameText2;
	public TextView agentDesc4Text;
	public TextView timerText;
	public ImageButton closeButton;
	public boolean isActive2 = false;
	public boolean isAgentMode = false;
	int retryCount = 0;
	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the activity,
	 * which is normally the main thread.
	 */
	public final Handler uiHandler = new Handler();
	private boolean captureActive = false;
	public long timestamp = 0L;
	private int pendingOffset;
	private final ArrayList pendingItems;
	private boolean isTrialFlow;
	String sessionName;
	public String agentName;
	File frontFile;
	File backFile;
	File faceFile;
	public String chatTitle;
	public String backFileName;
	public String backImagePath;
	public int selectedIndex;
	protected boolean isDocumentVisible;
	protected boolean isSelfieVisible;
	public Runnable timerRunnable;
	public Runnable retryRunnable;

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
					de.valvidex.sdk.util.ViewUtils.showMessageDialog(activityContext, "You are trying to perform an identification using the Electronic ID option please contact our support under support@mail.example");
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
		accountLayout = (LinearLayout) findViewById(de.valvidex.sdk.ViewIds.accountLayout);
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
		waitingAnimation.v();
		agentIdleAnimation.setAnimation("static_camera_retake.json");
		agentIdleAnimation.v();

		chatCounterView = (TextView) findViewById(de.valvidex.sdk.ViewIds.chatCounterView);
		documentAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.documentAnimation);
		backHandAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.backHandAnimation);
		faceAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.faceAnimation);
		backButton2 = (Button) findViewById(de.valvidex.sdk.ViewIds.backButton2);

		bannerText = (TextView) findViewById(de.valvidex.sdk.ViewIds.bannerText);
		blinkAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.blinkAnimation);


		animationView = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.animationView);
		animationView.setAnimation("static_loading_round.json");
		animationView.v();

		frontStatusAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.frontStatusAnimation);
		frontStatusAnimation.setAnimation("static_loading_round.json");
		frontStatusAnimation.v();

		faceStatusAnimation = (LottieAnimationView) findViewById(de.valvidex.sdk.ViewIds.faceStatusAnimation);
		faceStatusAnimation.setAnimation("static_loading_round.json");
		faceStatusAnimation.v();

		checkingFrontLabel = (TextView) findViewById(de.valvidex.sdk.ViewIds.checkingFrontLabel);
		agentStatusText = (TextView) findViewById(de.valvidex.sdk.ViewIds.agentStatusText);
		bottomLabelText = (TextView) findViewById(de.valvidex.sdk.ViewIds.bottomLabelText);
		cancelLabel = (TextView) findViewById(de.valvidex.sdk.ViewIds.cancelLabel);
		backTitleLabel = (TextView) findViewById(de.valvidex.sdk.ViewIds.backTitleLabel);
		explanationTitle = (TextView) findViewById(de.valvidex.sdk.ViewIds.explanationTitle);
		documentAnimation.setAnimation("animate_id_front_hand_zoom.json");
		documentAnimation.v();
		backHandAnimation.setAnimation("animate_id_back_hand_zoom.json");
		backHandAnimation.v();
		faceAnimation.setAnimation("animate_selfie_blink.json");
		faceAnimation.v();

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

			de.valvidex.sdk.util.ViewUtils.tintLottie(Color.WHITE, blinkAnimation, "SecondaryVariant");

		} else {

			de.valvidex.sdk.util.ViewUtils.tintLottie(de.valvidex.sdk.ColorRes.secondaryVariant, blinkAnimation, "SecondaryVariant");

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
								chatTitle = "";

							} else {

								// The File is rebuilt from the folder path and the name, so it
								// refers to the same file as the listed entry.
								frontFile = new File(path, files[i].getName());
								chatTitle = files[i].getName();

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
								backImagePath = "";

							} else {

								faceFile = new File(path, files[i].getName());
								backImagePath = files[i].getName();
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
									animationView.v();
									frontStatusAnimation.v();
									faceStatusAnimation.v();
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
											frontStatusAnimation.v();
											agentStatusText.setText(SdkStrings.getMessageOrDefault(getApplicationContext(), "js.mobile.videoidentplus.reuse.missing", SdkStrings.reuseMissing));
											if (backImagePath == null) {

												// This is the third stage, 2000 ms later, so 6 s
												// after the first post. It leaves the reuse button
												// hidden and switches the banner text to the error
												// colour.
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														faceStatusAnimation.setAnimation("static_error.json");
														faceStatusAnimation.v();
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
			de.valvidex.sdk.util.ViewUtils.tintLottie(Color.parseColor("#00B140"), frontCheckAnimation, "Success");
			frontCheckAnimation.v();
			arrowAnimation.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tintLottie(Color.parseColor("#00B140"), arrowAnimation, "Success");
			arrowAnimation.v();
			loadingAnimation2.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tintLottie(Color.parseColor("#00B140"), loadingAnimation2, "Success");
			loadingAnimation2.v();
			checkAnimation2.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tintLottie(Color.parseColor("#00B140"), checkAnimation2, "Success");
			checkAnimation2.v();
			successAnimation.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tintLottie(Color.parseColor("#00B140"), successAnimation, "Success");
			successAnimation.v();
			errorAnimation.setAnimation("static_checkbox_round.json");
			de.valvidex.sdk.util.ViewUtils.tintLottie(Color.parseColor("#00B140"), errorAnimation, "Success");
			errorAnimation.v();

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
			cameraAnimation.setAnimation("static_camera_button.json");

			// The primary colour is read as a string resource and parsed. Color.parseColor throws
			// IllegalArgumentException if the string is not a valid colour.
			de.valvidex.sdk.util.ViewUtils.tintLottie(Color.parseColor(getResources().getString(de.valvidex.sdk.ColorRes.primary)), cameraAnimation, "Primary");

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
		// are then handled by adjustForKeyboardInsets. Older versions keep the default window
		// fitting.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
				return adjustForKeyboardInsets(v, insets);
			});
		}
	}

}
