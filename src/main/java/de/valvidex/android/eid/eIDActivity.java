package de.valvidex.android.eid;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.valvidex.R;
import eid.fragments.EidTypeFragment;
import eid.fragments.NfcScanFragment;

/**
 * Hosts the eID screens in one container: document type, setup, PIN entry, card scan and PIN
 * change. It ends with the backend's result token, or with EidState.errorCode when cancelled.
 */
public class eIDActivity extends AppCompatActivity {
    public static final String EXTRA_RESULT_TOKEN = "resultToken";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    private String currentStep = "DOCUMENT_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eid_activity);
        EidState.requestData = eIDSdk.getTransactionToken();
        if (savedInstanceState == null) {
            EidTypeFragment.showFragment(this);
        }
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    public NfcScanFragment getScanFragment() {
        return (NfcScanFragment) getSupportFragmentManager()
                .findFragmentByTag(NfcScanFragment.class.getSimpleName());
    }

    /** The step the user is at, reported with a cancellation. */
    public void setCurrentStep(String step) {
        currentStep = step;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    /** Ends the identification without a result; EidState.errorCode says why. */
    public void cancelIdentification() {
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR_CODE, EidState.errorCode));
        finish();
    }

    /** Ends the identification with the backend's result token. */
    public void completeIdentification(String resultToken) {
        EidState.resultToken = resultToken;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_TOKEN, resultToken));
        finish();
    }
}
