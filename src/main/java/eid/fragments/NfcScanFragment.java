package eid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valvidex.R;
import utils.Localization;

/**
 * Asks the user to hold the ID card to the phone while the card is read.
 */
public class NfcScanFragment extends BaseFragment {
    private static NfcScanFragment instance;
    TextView statusText;

    public NfcScanFragment() {
        super(true);
    }

    /** The scan screen whose view exists now, or null when there is none. */
    public static NfcScanFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        statusText = new TextView(context);
        statusText.setTextSize(20);
        statusText.setText(Localization.getText(context, "js.mobile.eid.scan.title", R.string.eid_scan_title));
        root.addView(statusText);
        return root;
    }

    /** Shows what the card reading is doing. */
    public void setStatus(String status) {
        if (statusText != null) statusText.setText(status);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (instance == this) instance = null;
        statusText = null;
    }
}
