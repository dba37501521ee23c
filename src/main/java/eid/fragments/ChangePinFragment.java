package eid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valvidex.R;
import de.valvidex.android.eid.EidState;
import de.valvidex.android.eid.UI.HeaderView;
import de.valvidex.android.eid.eIDActivity;
import utils.EidUtils;
import utils.Localization;

/**
 * Start of the PIN change: explains it, then opens the PIN entry for the old PIN (the five-digit
 * transport PIN, or the six-digit PIN when reached from the transport-PIN screen), which goes on to
 * the new PIN; the change itself runs when the new PIN is confirmed.
 */
public class ChangePinFragment extends BaseFragment {
    Button continueButton;

    public ChangePinFragment() {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        HeaderView header = new HeaderView(context, null);
        header.setTitle(Localization.getText(context, "js.mobile.eid.change.pin.title", R.string.eid_change_pin_title));
        header.setCancelAction(() -> {
            EidState.errorCode = "EID_USER_CANCELLATION_CHANGE_PIN";
            ((eIDActivity) requireActivity()).cancelIdentification();
        });
        root.addView(header);
        TextView text = new TextView(context);
        text.setText(Localization.getText(context, "js.mobile.eid.change.pin.text", R.string.eid_change_pin_text));
        root.addView(text);
        continueButton = new Button(context);
        continueButton.setText(Localization.getText(context, "js.mobile.eid.button.continue", R.string.eid_button_continue));
        continueButton.setOnClickListener(v -> {
            // Reached from the transport-PIN screen's "I have a six-digit PIN": that PIN is replaced.
            EidState.sixDigitPinChange = EidState.currentScreen == EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN;
            EidState.pinType = EidState.sixDigitPinChange ? "SIX DIGIT PIN" : "FIVE DIGIT PIN";
            EidState.currentScreen = EidState.sixDigitPinChange
                    ? EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN : EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN;
            eIDActivity activity = (eIDActivity) requireActivity();
            activity.removeFragment(this);
            activity.showFragment(new PinEntryFragment());
        });
        root.addView(continueButton);
        return root;
    }
}
