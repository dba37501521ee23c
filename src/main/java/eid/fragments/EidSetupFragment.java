/*
 * Builds a vertical screen in code with a cancellable header, an explanatory text and a continue
 * button; each text comes from Localization, with a string resource as fallback. Cancelling stores
 * a setup-specific error code in the shared EidState and then asks the activity to cancel.
 * Continuing picks the PIN-entry screen from EidState.pinType, stores it in
 * EidState.currentScreen, and swaps this fragment for a PinEntryFragment, so currentScreen is
 * already set when the PIN entry is created.
 */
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
import de.valvidex.android.eid.eIDSdk;
import utils.EidUtils;
import utils.Localization;

/**
 * Tells the user what the card identification needs, then opens the PIN entry for the PIN kind
 * that EidState.pinType holds.
 */
public class EidSetupFragment extends BaseFragment {
    HeaderView header;
    Button continueButton;

    public EidSetupFragment() {
        super(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; for example, at density 2.0 the padding is 32 px on every
        // side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        header = new HeaderView(context, null);
        header.setTitle(Localization.getText(context, "js.mobile.eid.setup.title", R.string.eid_setup_title));
        header.setCancelAction(() -> {
            // The error code is set before cancelIdentification is called, so it is already in
            // EidState when the cancellation runs.
            EidState.errorCode = "EID_USER_CANCELLATION_SETUP";
            ((eIDActivity) requireActivity()).cancelIdentification();
        });
        root.addView(header);
        TextView text = new TextView(context);
        text.setText(Localization.getText(context, "js.mobile.eid.setup.text", R.string.eid_setup_text));
        root.addView(text);
        continueButton = new Button(context);
        continueButton.setText(Localization.getText(context, "js.mobile.eid.button.continue", R.string.eid_button_continue));
        continueButton.setOnClickListener(v -> {
            eIDSdk.recordEvent("eID Setup screen - Continue");
            // Only the exact string "FIVE DIGIT PIN" selects the five-digit screen; any other
            // value, null included, leads to the six-digit personal PIN screen.
            EidState.currentScreen = "FIVE DIGIT PIN".equals(EidState.pinType)
                    ? EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN
                    : EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN;
            eIDActivity activity = (eIDActivity) requireActivity();
            // At this point currentScreen already holds the screen chosen above; this fragment is
            // removed before the next one is shown.
            activity.removeFragment(this);
            activity.showFragment(new PinEntryFragment());
        });
        root.addView(continueButton);
        return root;
    }
}
