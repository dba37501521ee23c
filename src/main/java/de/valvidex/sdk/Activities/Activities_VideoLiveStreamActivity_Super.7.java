package de.valvidex.sdk.Activities;

import base.BaseActivity;
import base.CameraPreviewController;
import base.CaptureFragment;

import callbacks.AccountPresenter;
import callbacks.AgentCallback;
import callbacks.CancelCallback;
import callbacks.ChatSendCallback;
import callbacks.RetryAction;
import app.insets.InsetsHelper;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import de.valvidex.sdk.Activities.storedidentity.StoredIdentityActivity;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.VideoStreamCallbacks;
import de.valvidex.sdk.DrawableResources;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.models.Models_ChatMessage;
import de.valvidex.sdk.util.ResultErrorCode;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.util.ViewUtils;
import de.valvidex.sdk.views.ESignatureOverlayView;
import de.valvidex.sdk.views.ExplanationView;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutOverlayView;
import app.ui.ChatMessageAdapter;
import app.ui.SuggestionAdapter;
import java.util.ArrayList;
import java.util.Map;

public abstract class Activities_VideoLiveStreamActivity_Super extends BaseActivity
        implements VideoStreamCallbacks, View.OnClickListener, SuggestionAdapter.SelectionListener {
    public TextView contractTitleView;
    private Button confirmButton;
    public TextView bottomLabelText;
    private TextView dialogMessageText;
    public Button nextButton;
    public LottieAnimationView animationView;
    public Context context;
    private boolean cameraActive;
    public LottieAnimationView loadingAnimationView;
    private EditText accountInput;
    public byte[] imageBytes;
    public WebView contractWebView;
    public String sessionToken;
    private ArrayList allSignatureViews;
    public TextView bannerText;
    public TextView headlineText;
    public RelativeLayout overlayLayout;
    public TextView subHeadlineText;
    public RelativeLayout bottomLayout;
    private EditText codeInput;
    public TextView hintText;
    public RelativeLayout documentLayout;
    public TextView descriptionText;
    CameraPreviewController cameraController;
    public EditText messageInput;
    public ProgressBar chatProgressBar;
    public RecyclerView chatMessageList;
    public TextView statusText;
    AgentCallback agentCallback;
    private TextView unreadCountView;
    private SuggestionAdapter chatAddapterHolder;
    SharedPreferences prefs;
    private TextView errorTitleText;
    private TextView agentHeaderText;
    CancelCallback cancelCallback;
    private Button cancelWaitButton;
    AccountPresenter accountPresenter;
    private Button abortButton2;
    private ExplanationView explanationView;
    private ESignatureOverlayView signatureOverlay;
    private LinearLayout buttonContainer;
    private RelativeLayout chatPanelLayout;
    private RelativeLayout backPanel2;
    private RelativeLayout bottomBarLayout;
    private CameraCutoutOverlayView cameraCutoutOverlay;
    private ImageView avatarImage;
    private ImageView logoImage2;
    public LottieAnimationView successAnimationView;
    private ListView agentList;
    private ChatMessageAdapter chatAdapter;
    public LinearLayout instructionContainer;
    private ImageView chatImageView;
    private EditText chatInputEditText;
    private FrameLayout chatFrameLayout;
    private RelativeLayout contentLayout2;
    private RelativeLayout accountLayout3;
    private RelativeLayout waitingLayout;
    private RelativeLayout connectingLayout;
    public Button retryButton;
    public LottieAnimationView waitingAnimationView;
    private TextView timerText;
    private TextView agentNameText;
    public LottieAnimationView connectingAnimationView;
    private EditText emailInput;
    public TextView countdownText;
    private Button cancelButton;
    public boolean isActive = false;
    public boolean chatEnabled = false;
    public boolean explanationEnabled = true;
    private int resultCode = 1;
    private boolean autoSignEnabled = false;
    public long callStartTime = 0L;
    public long connectedTime = 0L;
    public long agentJoinedTime = 0L;
    public long callEndTime = 0L;
    public int reconnectCount = 0;
    public long pausedTime = 0L;
    public long resumedTime = 0L;
    private int currentStep;
    private final ArrayList pendingItems2;
    private int selectedIndex;
    public String chatTitle;
    public Runnable pendingAction;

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

        logoImage2 = (ImageView) findViewById(ViewIds.chatIcon);
        logoImage2.setImageDrawable(getResources().getDrawable(DrawableResources.chatIcon));
        setTintedDrawable(logoImage2, true, DrawableResources.chatIcon);


        chatFrameLayout = (FrameLayout) findViewById(ViewIds.chatIconFrame);
        chatFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                onChatOpenClicked(Activities_VideoLiveStreamActivity_Super.this);
            }
        });

        accountLayout3 = (RelativeLayout) findViewById(ViewIds.chatHeaderLayout);

        if (contentLayout2 == null) {
            contentLayout2 = (RelativeLayout) findViewById(ViewIds.contentLayout);
            InsetsHelper.INSTANCE.applyBarsAndCutoutMargin(contentLayout2);
        }

        if (backPanel2 == null) {
            backPanel2 = (RelativeLayout) findViewById(ViewIds.chatBarLayout);
        }

        agentList = (ListView) findViewById(ViewIds.chatMessageList);
        bottomBarLayout = (RelativeLayout) findViewById(ViewIds.unreadBadgeLayout);
        chatInputEditText =  (EditText) findViewById(ViewIds.chatInput);
        chatInputEditText.setText(SdkStrings.getString(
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
                ViewUtils.showAlertDialog(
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
                    cameraController.sendChatMessage(
                            getChatInput(Activities_VideoLiveStreamActivity_Super.this).getText().toString(),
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
                String inputText = getChatInput(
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
            backPanel2.setVisibility(View.VISIBLE);
        }

        chatImageView = (ImageView) findViewById(ViewIds.sendButton);
        chatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                chatProgressBar.setVisibility(View.VISIBLE);
                cameraController.sendChatMessage(
                        getChatInput(Activities_VideoLiveStreamActivity_Super.this).getText().toString(),
                        chatCallback
                );
            }
        });

        // The adapter shares the list that incoming messages are appended to, so
        // notifyDataSetChanged is enough to show new items.
        chatAdapter = new ChatMessageAdapter(this, pendingItems2);
        agentList.setAdapter(chatAdapter);

        avatarImage = (ImageView) findViewById(ViewIds.chatToggleButton);
        setTintedDrawable(avatarImage, false, DrawableResources.chatToggleIcon);
        avatarImage.setOnClickListener(clickedView ->
                onAvatarClicked(clickedView)
        );
    }

    public void returnToSigning(String eventName) {
        ((Activities_VideoLiveStreamActivity_Super) context).signatureOverlay.setBackgroundViewColor(0);

        if (IDnowSDK.enableChat && backPanel2 != null) {
            backPanel2.setVisibility(View.GONE);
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
        resetSignatureView();
    }

    public void onChatMessageReceived(Models_ChatMessage message) {
        // Every message is stored, so the list is complete when the chat panel is opened later.
        pendingItems2.add(message);

        // Only a visible chat panel refreshes the list. Otherwise the text is shown as a toast,
        // and the unread badge counts up and gets the active tint.
        if (chatPanelLayout != null && chatPanelLayout.getVisibility() == View.VISIBLE) {
            if (agentList != null && chatAdapter != null) {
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
            bottomBarLayout.setVisibility(View.VISIBLE);
            setTintedDrawable(avatarImage, true, DrawableResources.chatToggleIcon);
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
                onContinueWithIdentification(dialog, context, clickedView)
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
            prefillEditText(phoneInput, "PHONE");
        } else {
            phoneInput.setText(SdkConfig.phoneNumber);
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
            ViewUtils.navigateTo(context, "REGISTER", dialog, webView);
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
                setupWebView(Activities_VideoLiveStreamActivity_Super.this, webView);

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
                    ViewUtils.showErrorToast(context, "js.signing.mobilenumber.presence");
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
                    if (Activities_VideoLiveStreamActivity_Super.this.cameraController == null) {
                        Context applicationContext = context.getApplicationContext();
                        cameraController = new CameraPreviewController(applicationContext);
                    }

                    // The retry action is handed to the verification call. It posts showContract,
                    // which loads the contract into the given web view.
                    cameraController.startVerification(context, phoneNumber, dialog, action);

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

                ViewUtils.showErrorToast(context, "js.signing.mobilenumber.format");
            }
        });

        abortButton.setOnClickListener(clickedView -> ViewUtils.closeDialog(context, dialog));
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
}
