package eid.fragments;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.android.eid.EidState;
import de.valvidex.android.eid.eIDActivity;

/**
 * Base of the eID screens. With cancelOnBack, the back key ends the identification as a user
 * cancellation instead of going back a screen.
 */
public abstract class BaseFragment extends Fragment {
    private final boolean cancelOnBack;

    protected BaseFragment() {
        this(false);
    }

    protected BaseFragment(boolean cancelOnBack) {
        this.cancelOnBack = cancelOnBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cancelOnBack) {
            requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    EidState.errorCode = "EID_USER_CANCELLATION_BACK";
                    ((eIDActivity) requireActivity()).cancelIdentification();
                }
            });
        }
    }
}
