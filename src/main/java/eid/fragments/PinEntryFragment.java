/*
 * Runs one digit-entry screen that switches between CAN, six-digit PIN, five-digit PIN, new-PIN
 * and repeat-new-PIN modes, all over the same six single-digit fields. onCreateView binds the
 * views, publishes the fragment and its fields through static members, and calls updateScreen with
 * the screen held in EidState. updateScreen clears the fields, rewires the per-field watchers and
 * sets the texts and visibility for the mode. A continue tap waits one second, rechecks that the
 * entry is complete and stores the joined digits. It then moves to the next mode, hands off to an
 * NFC scan fragment, or submits through PinSubmitter. EidState is shared mutable state that the
 * handlers read and write throughout.
 */
package eid.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.valvidex.android.eid.AusweisApp2SDK.core.IdentificationManager;
import de.valvidex.android.eid.EidState;
import de.valvidex.android.eid.UI.HeaderView;
import de.valvidex.android.eid.eIDActivity;
import de.valvidex.android.eid.eIDSdk;

import util.lazy.UnitSingleton;

import listeners.PinKeyListener;
import listeners.PinTextWatcher;

import res.DrawableIds;
import de.valvidex.sdk.LayoutIds;
import res.StringIds;
import res.StyleIds;
import de.valvidex.sdk.ViewIds;

import service.PinSubmitter;

import utils.EidUtils;
import utils.Localization;

public class PinEntryFragment extends BaseFragment {
    /**
     * Local copy of the mode. setupPinListeners reads it to pick the fifth field's watcher and to
     * decide whether field six gets a key listener, so updateScreen assigns it before rewiring. It
     * stays on the personal six-digit screen until the first updateScreen call.
     */
    private EidUtils.Screen currentScreen = EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN;
    /**
     * Set in onCreateView. getInstance returns null until a view has been created, and after that
     * it returns the most recently created fragment until that fragment's view is destroyed.
     */
    private static PinEntryFragment instance;
    /**
     * Replaced on every showInfoBottomSheet call; the close button dismisses whichever sheet this
     * field holds when it is tapped.
     */
    public BottomSheetDialog bottomSheet;
    public LinearLayout loadingLayout;
    public ConstraintLayout contentLayout;
    public LottieAnimationView loadingAnimation;
    private HeaderView header;
    public AppCompatImageView eyeIcon;
    public View rootView;
    TextView titleText;
    TextView descriptionText;
    TextView errorText;
    Button continueButton;
    TextView changePinLink;
    TextView helpLink;
    /**
     * Static, so every instance shares one set. onCreateView overwrites them with the new view's
     * fields, and other code can reach them without a fragment reference.
     */
    public static EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6;

    /**
     * One submitter per fragment. It gets the request data, the context and this fragment, so it
     * can act back on this screen.
     */
    PinSubmitter pinSubmitter = new PinSubmitter();

    /**
     * Digits from the new-PIN screen, kept in the fragment rather than EidState until the repeat
     * screen confirms them.
     */
    private String newPin;
    /** The watchers now on the six digit fields, in field order. */
    private PinTextWatcher[] digitWatchers;
    /**
     * Digits from the repeat screen; compared with newPin when continue is pressed on that screen.
     */
    private String repeatPin;

    /**
     * Always builds a fresh fragment; its view and fields are set up only when the activity shows
     * it and onCreateView runs.
     */
    public static void launchScreen(eIDActivity owner) {
        owner.showFragment(new PinEntryFragment());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The identity check matters because the fields are static. If an older fragment's view is
        // destroyed after a newer one was created, clearing here would null the newer fragment's
        // live fields.
        if (instance == this) {
            instance = null;
            pinDigit1 = pinDigit2 = pinDigit3 = pinDigit4 = pinDigit5 = pinDigit6 = null;
        }
    }

    public static PinEntryFragment getInstance() {
        return instance;
    }

    /**
     * Both are captured in onCreateView. hideKeyboard, showInfoBottomSheet, updateScreen and the
     * click handlers use them, so those must not run before the view exists.
     */
    Context context;
    FragmentActivity activity;

    /**
     * Puts the dot-masking transformation back on all six fields; it is the counterpart of
     * showPinUnmasked and is used when the eye icon is released.
     */
    private void setPinMasked() {
        pinDigit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinDigit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinDigit3.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinDigit4.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinDigit5.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinDigit6.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Returns UnitSingleton because the header's cancel action at onCreateView expects a value
     * back. The error code goes into EidState before the activity is asked to cancel, so it is
     * already set when cancelIdentification runs.
     */
    private UnitSingleton cancelPinEntry() {
        eIDSdk.recordEvent("eID Personal PIN screen - Cross");
        EidState.errorCode = "EID_USER_CANCELLATION_PIN_ENTRY";
        ((eIDActivity) context).cancelIdentification();
        return UnitSingleton.INSTANCE;
    }

    /**
     * Press-and-hold reveal. Returning true on ACTION_DOWN is what makes the view receive the
     * later UP or CANCEL events; without it the digits would stay unmasked after the finger lifts.
     * For other actions the method returns false.
     */
    private boolean onEyeTouch(View view, MotionEvent event) {
        eIDSdk.recordEvent("I have my personal 6-digit PIN");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showPinUnmasked();
                eyeIcon.setImageResource(DrawableIds.ic_eye_open);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPinMasked();
                eyeIcon.setImageResource(DrawableIds.ic_eye_closed);
                break;
        }
        return false;
    }

    /**
     * A StateListDrawable uses the first entry whose states match. Pressed or enabled buttons
     * therefore get the enabled drawable. The empty state set matches everything, so it must be
     * added last and catches only a disabled, unpressed button.
     */
    public static void applyButtonBackground(View button) {
        Drawable btnEnabled = button.getResources().getDrawable(DrawableIds.btn_enabled);
        Drawable btnDisabled = button.getResources().getDrawable(DrawableIds.btn_disabled);
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, btnEnabled);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, btnEnabled);
        stateDrawable.addState(new int[]{}, btnDisabled);
        button.setBackgroundDrawable(stateDrawable);
    }

    /**
     * Each PinTextWatcher gets its own field, the field to move to next (null for the last digit),
     * the continue button and all six fields. The button lets a watcher toggle continue as digits
     * are entered.
     */
    private void setupPinListeners() {
        // The watchers of the previous screen come off first, so each field has exactly one.
        if (digitWatchers != null) {
            // This array follows the same field order as digitWatchers, so index i pairs each
            // field with the watcher that was added to it.
            EditText[] fields = {pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6};
            for (int i = 0; i < fields.length; i++) {
                fields[i].removeTextChangedListener(digitWatchers[i]);
            }
        }
        // Fresh watchers are built on every call and bound to the fields as they are now,
        // including the continue button captured in onCreateView.
        PinTextWatcher watcher1 = new PinTextWatcher(pinDigit1, pinDigit2, continueButton,
                pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6);
        PinTextWatcher watcher2 = new PinTextWatcher(pinDigit2, pinDigit3, continueButton,
                pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6);
        PinTextWatcher watcher3 = new PinTextWatcher(pinDigit3, pinDigit4, continueButton,
                pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6);
        PinTextWatcher watcher4 = new PinTextWatcher(pinDigit4, pinDigit5, continueButton,
                pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6);
        PinTextWatcher watcher5 = new PinTextWatcher(pinDigit5, pinDigit6, continueButton,
                pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6);
        // Used for the fifth field when it is the last digit of a 5-digit PIN
        PinTextWatcher lastDigitWatcher5 = new PinTextWatcher(pinDigit5, null, continueButton,
                pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6);
        PinTextWatcher watcher6 = new PinTextWatcher(pinDigit6, null, continueButton,
                pinDigit1, pinDigit2, pinDigit3, pinDigit4, pinDigit5, pinDigit6);
        pinDigit1.addTextChangedListener(watcher1);
        pinDigit2.addTextChangedListener(watcher2);
        pinDigit3.addTextChangedListener(watcher3);
        pinDigit4.addTextChangedListener(watcher4);
        pinDigit6.addTextChangedListener(watcher6);
        // For example, on the five-digit screen field five receives lastDigitWatcher5, and on
        // every other screen it receives watcher5 with field six as its successor.
        PinTextWatcher fieldWatcher5 = currentScreen == EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN
                ? lastDigitWatcher5 : watcher5;
        pinDigit5.addTextChangedListener(fieldWatcher5);
        // Saves exactly the watchers that were attached, including the chosen fifth one, so the
        // next call removes them and no field ends up with two.
        digitWatchers = new PinTextWatcher[]{watcher1, watcher2, watcher3, watcher4, fieldWatcher5, watcher6};
        // Each key listener knows its own field and the one before it (none for the first).
        // setOnKeyListener replaces the old listener, so these need no removal step.
        pinDigit1.setOnKeyListener(new PinKeyListener(pinDigit1, null));
        pinDigit2.setOnKeyListener(new PinKeyListener(pinDigit2, pinDigit1));
        pinDigit3.setOnKeyListener(new PinKeyListener(pinDigit3, pinDigit2));
        pinDigit4.setOnKeyListener(new PinKeyListener(pinDigit4, pinDigit3));
        pinDigit5.setOnKeyListener(new PinKeyListener(pinDigit5, pinDigit4));
        // On the five-digit screen field six is hidden, so it gets no new key listener; any
        // listener set by an earlier call stays on it.
        if (currentScreen != EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN) {
            pinDigit6.setOnKeyListener(new PinKeyListener(pinDigit6, pinDigit5));
        }
    }

    /**
     * Removes the fragment by class through FragmentHelper, so no instance reference is needed.
     */
    public static void closeScreen(eIDActivity owner) {
        FragmentHelper.removeFragment(owner, PinEntryFragment.class);
    }

    /**
     * A null transformation shows the typed digits as plain text until setPinMasked restores the
     * mask.
     */
    private void showPinUnmasked() {
        eIDSdk.recordEvent("eID Personal PIN screen - Eye");
        pinDigit1.setTransformationMethod(null);
        pinDigit2.setTransformationMethod(null);
        pinDigit3.setTransformationMethod(null);
        pinDigit4.setTransformationMethod(null);
        pinDigit5.setTransformationMethod(null);
        pinDigit6.setTransformationMethod(null);
    }

    /**
     * Returns false when the system has no NFC service, when no default adapter exists, or when
     * the adapter is switched off.
     */
    public boolean isNfcEnabled(Context context) {
        NfcManager nfcManager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        if (nfcManager == null) {
            return false;
        }
        NfcAdapter defaultAdapter = nfcManager.getDefaultAdapter();
        return defaultAdapter != null && defaultAdapter.isEnabled();
    }

    public void clearPinFields() {
        // Returns early only when all six fields are null, which is the case after onDestroyView
        // has released them.
        if (pinDigit1 == null && pinDigit2 == null && pinDigit3 == null && pinDigit4 == null
                && pinDigit5 == null && pinDigit6 == null) {
            return;
        }
        // Clearing runs while the current watchers are still attached, so each setText("") reaches
        // them. Focus then goes back to the first field.
        pinDigit1.setText("");
        pinDigit2.setText("");
        pinDigit3.setText("");
        pinDigit4.setText("");
        pinDigit5.setText("");
        pinDigit6.setText("");
        pinDigit1.requestFocus();
    }

    /**
     * Each text is looked up in Localization by key, with a Localization constant passed
     * alongside. The dialog cannot be dismissed by back or by tapping outside, so its one button,
     * which opens the NFC settings, is the only way out.
     */
    public void showNfcRequiredDialog(Context context) {
        int dialogTheme = StyleIds.dialog_theme;
        new Dialog(new ContextThemeWrapper(context, dialogTheme)).setTitle(StringIds.nfc_dialog_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, dialogTheme));
        builder.setTitle(Localization.getText(context.getApplicationContext(), "js.mobile.eid.nfc.required.title",
                Integer.valueOf(Localization.NFC_REQUIRED_TITLE)));
        builder.setMessage(Localization.getText(context.getApplicationContext(), "js.mobile.eid.nfc.required.message",
                Integer.valueOf(Localization.NFC_REQUIRED_MESSAGE)));
        builder.setCancelable(false);
        builder.setPositiveButton(Localization.getText(context.getApplicationContext(),
                "js.mobile.eid.nfc.required.button.text", Integer.valueOf(Localization.NFC_REQUIRED_BUTTON)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNfcSettings();
                    }
                }).create().show();
    }

    /**
     * Uses the window token of the given view. Flag 0 sets no extra conditions on hiding the
     * keyboard.
     */
    public void hideKeyboard(View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Checks only that the fields are non-empty, not what they contain. Field six counts only
     * while it is VISIBLE. On the five-digit screen it is GONE, so five filled fields make the
     * entry complete.
     */
    public boolean isPinComplete() {
        return !pinDigit1.getText().toString().isEmpty() && !pinDigit2.getText().toString().isEmpty()
                && !pinDigit3.getText().toString().isEmpty() && !pinDigit4.getText().toString().isEmpty()
                && !pinDigit5.getText().toString().isEmpty()
                && (pinDigit6.getVisibility() != View.VISIBLE || !pinDigit6.getText().toString().isEmpty());
    }

    /**
     * Inflates the sheet without a parent. Only the CAN and five-digit screens fill in the text
     * and image and show it. For other screens the dialog is built and its close button wired, but
     * it is never shown.
     */
    public void showInfoBottomSheet(EidUtils.Screen screen) {
        View view = getLayoutInflater().inflate(LayoutIds.bottom_sheet_info, null);
        bottomSheet = new BottomSheetDialog(activity, StyleIds.bottom_sheet_theme);
        bottomSheet.setContentView(view);
        ImageButton closeButton = (ImageButton) view.findViewById(ViewIds.bottom_sheet_close);
        TextView infoText = (TextView) view.findViewById(ViewIds.bottom_sheet_text);
        AppCompatImageView infoImage = (AppCompatImageView) view.findViewById(ViewIds.bottom_sheet_image);
        LottieAnimationView infoAnimation = (LottieAnimationView) view.findViewById(ViewIds.bottom_sheet_animation);
        TextView infoSubtitle = (TextView) view.findViewById(ViewIds.bottom_sheet_subtitle);
        switch (screen) {
            case SCREEN_ENTER_CAN_CODE:
                infoText.setText(Localization.getText(context.getApplicationContext(), "js.mobile.eid.where.can.desc",
                        Integer.valueOf(Localization.WHERE_CAN_DESC)));
                infoImage.setImageResource(DrawableIds.img_can_location);
                infoAnimation.setVisibility(View.GONE);
                infoSubtitle.setVisibility(View.GONE);
                bottomSheet.show();
                break;
            case SCREEN_ENTER_5_DIGIT_PIN:
                infoText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.more.info.page.five.digits.desription",
                        Integer.valueOf(Localization.FIVE_DIGITS_INFO_DESC)));
                infoImage.setImageResource(DrawableIds.img_transport_pin);
                infoAnimation.setVisibility(View.GONE);
                infoSubtitle.setVisibility(View.GONE);
                bottomSheet.show();
                break;
            default:
                break;
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
            }
        });
    }

    /**
     * The action string is the platform's NFC settings action. NEW_TASK lets the settings screen
     * start as a separate task.
     */
    public void openNfcSettings() {
        Intent intent = new Intent("android.settings.NFC_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Posts the fragment swap to the UI thread so it can be called from any thread. It then stores
     * whatever NfcScanFragment.getInstance returns at that moment into EidState.
     */
    public void showScanScreen() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NfcScanFragment scanFragment = new NfcScanFragment();
                ((eIDActivity) requireActivity()).removeFragment(PinEntryFragment.this);
                ((eIDActivity) requireActivity()).showFragment(scanFragment);
                EidState.scanFragment = NfcScanFragment.getInstance();
            }
        });
    }

    /**
     * Same UI-thread swap as showScanScreen, but it opens ChangePinFragment and records nothing in
     * EidState.
     */
    public void showChangePinScreen() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChangePinFragment changePinFragment = new ChangePinFragment();
                ((eIDActivity) requireActivity()).removeFragment(PinEntryFragment.this);
                ((eIDActivity) requireActivity()).showFragment(changePinFragment);
            }
        });
    }

    /**
     * Both EidState and the local field are updated first, because setupPinListeners reads the
     * local one. Fields are cleared and watchers rewired before any texts change, so every mode
     * switch starts with empty fields.
     */
    public void updateScreen(EidUtils.Screen screen) {
        EidState.currentScreen = screen;
        currentScreen = screen;
        clearPinFields();
        setupPinListeners();
        switch (screen) {
            // The CAN screen does not change field six's visibility, so it keeps whatever the
            // previous mode or the layout left.
            case SCREEN_ENTER_CAN_CODE:
                errorText.setVisibility(View.GONE);
                eIDSdk.recordEvent(" eID CAN Screen shown");
                eIDSdk.startEvent("Time spent - eID CAN Screen screen");
                descriptionText.setVisibility(View.VISIBLE);
                helpLink.setVisibility(View.VISIBLE);
                changePinLink.setVisibility(View.GONE);
                titleText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.pin.page.can.title", Integer.valueOf(Localization.CAN_TITLE)));
                descriptionText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.pin.page.can.description", Integer.valueOf(Localization.CAN_DESCRIPTION)));
                helpLink.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.last.attempt.can.link", Integer.valueOf(Localization.CAN_LINK)));
                helpLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        eIDSdk.recordEvent("eID CAN Screen - Where do I find the CAN?");
                        showInfoBottomSheet(EidUtils.Screen.SCREEN_ENTER_CAN_CODE);
                    }
                });
                return;
            case SCREEN_ENTER_PERSONAL_6_DIGIT_PIN:
                eIDSdk.recordEvent("eID Personal PIN screen shown");
                eIDSdk.startEvent("Time spent - eID Personal PIN screen");
                pinDigit6.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                // The warning depends on EidState.remainingAttempts matching one of the two
                // EidState attempt markers. Any other value leaves the error text hidden from the
                // line above.
                if (EidState.remainingAttempts.equals(EidState.twoAttemptsLeft)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Localization.getText(context, "js.mobile.eid.wrong.pin.two.attempts.left",
                            Integer.valueOf(Localization.WRONG_PIN_TWO_ATTEMPTS_LEFT)));
                } else if (EidState.remainingAttempts.equals(EidState.oneAttemptLeft)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Localization.getText(context, "js.mobile.eid.wrong.pin.ONE.attemps.left",
                            Integer.valueOf(Localization.ONE_ATTEMPT_LEFT)));
                }
                descriptionText.setVisibility(View.GONE);
                helpLink.setVisibility(View.GONE);
                // The change-PIN link appears only when the SDK's change-PIN flag is set.
                if (eIDSdk.getChangePinEID()) {
                    changePinLink.setVisibility(View.VISIBLE);
                } else {
                    changePinLink.setVisibility(View.GONE);
                }
                titleText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.pin.need.six.digits.title", Integer.valueOf(Localization.NEED_SIX_DIGITS_TITLE)));
                changePinLink.setText(Localization.getText(context.getApplicationContext(),
                        "js.eid.choose.where.transport.pin", Integer.valueOf(Localization.CHOOSE_TRANSPORT_PIN)));
                return;
            case SCREEN_ENTER_5_DIGIT_PIN:
                // Hiding field six makes isPinComplete ignore it. Combined with the last-digit
                // watcher chosen in setupPinListeners, five digits finish the entry.
                pinDigit6.setVisibility(View.GONE);
                // Unlike the other PIN modes, this branch does not hide the error text first, so
                // it stays visible with its previous message unless one of the attempt checks
                // fills it.
                if (EidState.remainingAttempts.equals(EidState.twoAttemptsLeft)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Localization.getText(context,
                            "js.mobile.eid.pin.page.two.tries.left.five.digit.desc",
                            Integer.valueOf(Localization.FIVE_DIGIT_TWO_TRIES_LEFT)));
                } else if (EidState.remainingAttempts.equals(EidState.oneAttemptLeft)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(Localization.getText(context,
                            "js.mobile.eid.pin.page.one.try.left.five.digit.desc",
                            Integer.valueOf(Localization.ONE_ATTEMPT_LEFT)));
                }
                descriptionText.setVisibility(View.VISIBLE);
                helpLink.setVisibility(View.VISIBLE);
                changePinLink.setVisibility(View.GONE);
                titleText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.pin.page.five.digit.title", Integer.valueOf(Localization.FIVE_DIGIT_TITLE)));
                descriptionText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.pin.page.five.digit.desc", Integer.valueOf(Localization.FIVE_DIGIT_DESC)));
                helpLink.setText(Localization.getText(context.getApplicationContext(),
                        "js.link.eid.learn.more.mobil", Integer.valueOf(Localization.LEARN_MORE_LINK)));
                // The link ends up visible here after the GONE above, now offering the six-digit
                // PIN instead.
                changePinLink.setVisibility(View.VISIBLE);
                changePinLink.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.choose.six.digit.pin", Integer.valueOf(Localization.CHOOSE_SIX_DIGIT_PIN)));
                helpLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        eIDSdk.recordEvent("eID CAN Screen - Where do I find the CAN?");
                        showInfoBottomSheet(EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN);
                    }
                });
                return;
            // This branch does not touch errorText. After a failed repeat, the mismatch message
            // set by the continue handler therefore stays visible on the new-PIN screen.
            case SCREEN_ENTER_NEW_6_DIGIT_PIN:
                pinDigit6.setVisibility(View.VISIBLE);
                helpLink.setVisibility(View.GONE);
                descriptionText.setVisibility(View.VISIBLE);
                changePinLink.setVisibility(View.GONE);
                titleText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.create.pin.page.title", Integer.valueOf(Localization.CREATE_PIN_TITLE)));
                descriptionText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.create.pin.page.desc", Integer.valueOf(Localization.CREATE_PIN_DESC)));
                return;
            // Hides any earlier error, so a fresh repeat attempt starts with no mismatch message.
            case SCREEN_RE_ENTER_NEW_6_PIN:
                pinDigit6.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
                helpLink.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
                changePinLink.setVisibility(View.GONE);
                titleText.setText(Localization.getText(context.getApplicationContext(),
                        "js.mobile.eid.pin.page.re.enter.title", Integer.valueOf(Localization.RE_ENTER_PIN_TITLE)));
                return;
            default:
                return;
        }
    }

    // Joins the digit fields into the value that belongs to the given screen
    public void storePin(EidUtils.Screen screen) {
        switch (screen) {
            case SCREEN_ENTER_CAN_CODE:
                // Joins all six fields in order; for example, fields 1 to 6 holding 1,2,3,4,5,6
                // give the string "123456".
                EidState.can = pinDigit1.getText().toString() + pinDigit2.getText().toString()
                        + pinDigit3.getText().toString() + pinDigit4.getText().toString()
                        + pinDigit5.getText().toString() + pinDigit6.getText().toString();
                return;
            case SCREEN_ENTER_PERSONAL_6_DIGIT_PIN:
                EidState.pin = pinDigit1.getText().toString() + pinDigit2.getText().toString()
                        + pinDigit3.getText().toString() + pinDigit4.getText().toString()
                        + pinDigit5.getText().toString() + pinDigit6.getText().toString();
                return;
            case SCREEN_ENTER_5_DIGIT_PIN:
                // Field six is hidden on this screen and is left out, so the result has five
                // characters.
                EidState.pin = pinDigit1.getText().toString() + pinDigit2.getText().toString()
                        + pinDigit3.getText().toString() + pinDigit4.getText().toString()
                        + pinDigit5.getText().toString();
                return;
            case SCREEN_ENTER_NEW_6_DIGIT_PIN:
                // Stored in the fragment only. EidState.pin changes only after the repeat screen
                // confirms the same digits.
                newPin = pinDigit1.getText().toString() + pinDigit2.getText().toString()
                        + pinDigit3.getText().toString() + pinDigit4.getText().toString()
                        + pinDigit5.getText().toString() + pinDigit6.getText().toString();
                return;
            case SCREEN_RE_ENTER_NEW_6_PIN:
                repeatPin = pinDigit1.getText().toString() + pinDigit2.getText().toString()
                        + pinDigit3.getText().toString() + pinDigit4.getText().toString()
                        + pinDigit5.getText().toString() + pinDigit6.getText().toString();
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, as Fragment.onCreateView
        // expects; the fragment manager attaches it.
        rootView = inflater.inflate(LayoutIds.fragment_pin_entry, container, false);
        context = requireContext();
        activity = requireActivity();
        // Publishes this fragment through getInstance and marks it as the owner of the static
        // fields for onDestroyView.
        instance = this;
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        header = (HeaderView) rootView.findViewById(ViewIds.header_view);
        loadingLayout = (LinearLayout) rootView.findViewById(ViewIds.loading_layout);
        contentLayout = (ConstraintLayout) rootView.findViewById(ViewIds.content_layout);
        // The content starts visible and the loading panel hidden. The continue handler swaps them
        // when work starts.
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingAnimation = (LottieAnimationView) rootView.findViewById(ViewIds.loading_animation);
        // Loads the bundled animation asset; a repeat count of -1 loops it without end. It starts
        // playing even while its panel is hidden.
        loadingAnimation.setAnimation("loading.json");
        loadingAnimation.setRepeatCount(-1);
        loadingAnimation.playAnimation();
        continueButton = (Button) rootView.findViewById(ViewIds.continue_button);
        changePinLink = (TextView) rootView.findViewById(ViewIds.change_pin_link);
        titleText = (TextView) rootView.findViewById(ViewIds.title_text);
        descriptionText = (TextView) rootView.findViewById(ViewIds.description_text);
        helpLink = (TextView) rootView.findViewById(ViewIds.help_link);
        eyeIcon = (AppCompatImageView) rootView.findViewById(ViewIds.eye_icon);
        errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        // The lambda adapts cancelPinEntry to the header's cancel callback.
        header.setCancelAction(() -> cancelPinEntry());
        // Continue starts disabled. The watchers built in setupPinListeners receive the button and
        // update it as digits are entered.
        continueButton.setEnabled(false);
        applyButtonBackground(continueButton);
        continueButton.setText(Localization.getText(context.getApplicationContext(), "js.mobile.eid.button.continue",
                Integer.valueOf(Localization.BUTTON_CONTINUE)));
        pinDigit1 = (EditText) rootView.findViewById(ViewIds.pin_digit_1);
        pinDigit2 = (EditText) rootView.findViewById(ViewIds.pin_digit_2);
        pinDigit3 = (EditText) rootView.findViewById(ViewIds.pin_digit_3);
        pinDigit4 = (EditText) rootView.findViewById(ViewIds.pin_digit_4);
        pinDigit5 = (EditText) rootView.findViewById(ViewIds.pin_digit_5);
        pinDigit6 = (EditText) rootView.findViewById(ViewIds.pin_digit_6);
        pinDigit1.requestFocus();
        eyeIcon.setOnTouchListener((view, event) -> onEyeTouch(view, event));
        // Applies the mode already recorded in EidState, which also clears the fields and attaches
        // the first set of watchers.
        updateScreen(EidState.currentScreen);
        // This resize mode replaces the pan mode set near the top of the method and is the one
        // left in force.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // updateScreen has already attached watchers. This second call, made unless getEIDTSP
        // returns the provider name checked here, removes those and attaches fresh ones, so each
        // field still has exactly one.
        if (!eIDSdk.getEIDTSP().equals("Governikus")) {
            setupPinListeners();
        }
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(rootView);
                // Clears any earlier error message before a new attempt starts.
                EidState.errorMessage = "";
                // Network is checked first, then NFC. Without a network the no-internet dialog
                // shows and nothing is stored.
                if (eIDSdk.isNetworkConnected(context)) {
                    if (!isNfcEnabled(context)) {
                        showNfcRequiredDialog(context);
                        return;
                    }
                    // The work runs 1000 ms later on a Handler tied to the current thread's
                    // looper, which for a click is the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Completeness is checked again after the delay because the fields can
                            // still change while the run waits. A view destroyed meanwhile has
                            // released the fields, and the run ends.
                            if (getView() != null && isPinComplete()) {
                                // Uses the EidState copy of the mode; updateScreen keeps it equal
                                // to the fragment's local field.
                                switch (EidState.currentScreen) {
                                    case SCREEN_ENTER_CAN_CODE:
                                        eIDSdk.recordEvent("eID CAN Screen - Continue");
                                        storePin(EidUtils.Screen.SCREEN_ENTER_CAN_CODE);
                                        // For this provider the CAN goes straight to
                                        // IdentificationManager after the scan fragment replaces
                                        // this one. For the others, EidState.pinType decides which
                                        // PIN screen follows.
                                        if (eIDSdk.getEIDTSP().equals("Governikus")) {
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingAnimation.setRepeatCount(-1);
                                            loadingAnimation.playAnimation();
                                            contentLayout.setVisibility(View.GONE);
                                            NfcScanFragment scanFragment = new NfcScanFragment();
                                            ((eIDActivity) context).removeFragment(PinEntryFragment.this);
                                            ((eIDActivity) context).showFragment(scanFragment);
                                            IdentificationManager.INSTANCE.setCan(EidState.can);
                                        } else if (EidState.pinType.equals("SIX DIGIT PIN")) {
                                            updateScreen(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN);
                                        } else if (EidState.pinType.equals("FIVE DIGIT PIN")) {
                                            updateScreen(EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN);
                                        }
                                        clearPinFields();
                                        setupPinListeners();
                                        break;
                                    case SCREEN_ENTER_PERSONAL_6_DIGIT_PIN: {
                                        ((eIDActivity) context).setCurrentStep("PIN_ENTRY");
                                        eIDSdk.recordEvent("eID Personal PIN screen - Continue");
                                        storePin(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN);
                                        clearPinFields();
                                        setupPinListeners();
                                        // For this provider the PIN goes to IdentificationManager
                                        // after the swap to the scan fragment. For the others it
                                        // goes through PinSubmitter with the request data from
                                        // EidState.
                                        if (eIDSdk.getEIDTSP().equals("Governikus")) {
                                            loadingAnimation.setRepeatCount(-1);
                                            loadingAnimation.playAnimation();
                                            contentLayout.setVisibility(View.GONE);
                                            NfcScanFragment scanFragment = new NfcScanFragment();
                                            ((eIDActivity) context).removeFragment(PinEntryFragment.this);
                                            ((eIDActivity) context).showFragment(scanFragment);
                                            EidState.scanFragment = ((eIDActivity) context).getScanFragment();
                                            IdentificationManager.INSTANCE.setPin(EidState.pin);
                                            return;
                                        }
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        contentLayout.setVisibility(View.GONE);
                                        pinSubmitter.submit(EidState.requestData, context, PinEntryFragment.this);
                                        return;
                                    }
                                    // The five-digit PIN is saved in EidState.pin. For providers
                                    // other than the one checked here, the flow moves on to
                                    // creating a new six-digit PIN.
                                    case SCREEN_ENTER_5_DIGIT_PIN: {
                                        eIDSdk.recordEvent("eID Transport PIN screen - Continue");
                                        ((eIDActivity) context).setCurrentStep("PIN_ENTRY");
                                        storePin(EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN);
                                        clearPinFields();
                                        setupPinListeners();
                                        if (eIDSdk.getEIDTSP().equals("Governikus")) {
                                            IdentificationManager.INSTANCE.setPin(EidState.pin);
                                            NfcScanFragment scanFragment = new NfcScanFragment();
                                            ((eIDActivity) context).removeFragment(PinEntryFragment.this);
                                            ((eIDActivity) context).showFragment(scanFragment);
                                            EidState.scanFragment = ((eIDActivity) context).getScanFragment();
                                            return;
                                        }
                                        // EidState is set here and again inside updateScreen, so
                                        // both copies end up on the new-PIN mode.
                                        EidState.currentScreen = EidUtils.Screen.SCREEN_ENTER_NEW_6_DIGIT_PIN;
                                        updateScreen(EidUtils.Screen.SCREEN_ENTER_NEW_6_DIGIT_PIN);
                                        return;
                                    }
                                    case SCREEN_ENTER_NEW_6_DIGIT_PIN:
                                        storePin(EidUtils.Screen.SCREEN_ENTER_NEW_6_DIGIT_PIN);
                                        clearPinFields();
                                        setupPinListeners();
                                        updateScreen(EidUtils.Screen.SCREEN_RE_ENTER_NEW_6_PIN);
                                        return;
                                    // Example: if 12345 was entered on the five-digit screen and
                                    // 654321 was entered twice, transportPin becomes "12345" and
                                    // pin becomes "654321" before the hand-off.
                                    case SCREEN_RE_ENTER_NEW_6_PIN: {
                                        storePin(EidUtils.Screen.SCREEN_RE_ENTER_NEW_6_PIN);
                                        clearPinFields();
                                        setupPinListeners();
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingAnimation.playAnimation();
                                        loadingAnimation.setRepeatCount(-1);
                                        // newPin is set only by the new-PIN branch, which is the
                                        // only branch that updates the screen to this one.
                                        if (repeatPin.equals(newPin)) {
                                            EidState.transportPin = EidState.pin;
                                            EidState.pin = newPin;
                                            if (eIDSdk.getEIDTSP().equals("Governikus")) {
                                                NfcScanFragment scanFragment = new NfcScanFragment();
                                                ((eIDActivity) context).removeFragment(PinEntryFragment.this);
                                                ((eIDActivity) context).showFragment(scanFragment);
                                                IdentificationManager.INSTANCE.setNewPin(EidState.pin);
                                                return;
                                            }
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            contentLayout.setVisibility(View.GONE);
                                            pinSubmitter.submit(EidState.requestData, context, PinEntryFragment.this);
                                            return;
                                        }
                                        // On a mismatch the loading panel is hidden and the error
                                        // shown, and the flow returns to the new-PIN screen.
                                        // newPin keeps its old value until the next entry replaces
                                        // it.
                                        loadingLayout.setVisibility(View.GONE);
                                        errorText.setVisibility(View.VISIBLE);
                                        errorText.setText(Localization.getText(context.getApplicationContext(),
                                                "js.mobile.eid.pin.page.not.match",
                                                Integer.valueOf(Localization.PIN_NOT_MATCH)));
                                        updateScreen(EidUtils.Screen.SCREEN_ENTER_NEW_6_DIGIT_PIN);
                                        clearPinFields();
                                        return;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }, 1000L);
                    // Disabling runs right away, before the delayed work, so further taps are
                    // ignored until the watchers enable the button again.
                    continueButton.setEnabled(false);
                    return;
                }
                EidUtils.showNoInternetDialog(context);
            }
        });
        // Sets the SDK's change-PIN flag first. For one provider name it opens ChangePinFragment
        // with the five-digit type.
        changePinLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eIDSdk.setChangePinEID(Boolean.TRUE);
                if (eIDSdk.getEIDTSP().equals("Authada")) {
                    EidState.pinType = "FIVE DIGIT PIN";
                    ChangePinFragment changePinFragment = new ChangePinFragment();
                    ((eIDActivity) context).removeFragment(PinEntryFragment.this);
                    ((eIDActivity) context).showFragment(changePinFragment);
                    return;
                }
                // Otherwise the link is dimmed and disabled, the running workflow is cancelled,
                // and pinType flips between the two strings. For example, "SIX DIGIT PIN" becomes
                // "FIVE DIGIT PIN"; any other value stays unchanged. This handler does not switch
                // the screen itself and leaves restartPending set in EidState.
                changePinLink.setEnabled(false);
                changePinLink.setAlpha(0.5F);
                IdentificationManager.INSTANCE.cancelWorkflow();
                if (EidState.pinType.equals("SIX DIGIT PIN")) {
                    EidState.pinType = "FIVE DIGIT PIN";
                } else if (EidState.pinType.equals("FIVE DIGIT PIN")) {
                    EidState.pinType = "SIX DIGIT PIN";
                }
                EidState.restartPending = true;
            }
        });
        return rootView;
    }
}
