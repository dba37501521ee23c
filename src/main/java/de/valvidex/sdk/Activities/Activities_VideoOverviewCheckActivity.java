package de.valvidex.sdk.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import base.BaseActivity;
import de.valvidex.R;
import de.valvidex.sdk.util.ActivityClassProvider;
import de.valvidex.sdk.util.ToggleClickListener;
import de.valvidex.sdk.util.ViewUtils;

/**
 * The overview check before the video call ({@code IDnowSDK.setShowVideoOverviewCheck}): the user
 * ticks each item, and the continue button, enabled once all are ticked, opens the video activity.
 * The request that opened this screen passes on to the video activity, so its result reaches the
 * entry activity.
 */
public class Activities_VideoOverviewCheckActivity extends BaseActivity {

    private ImageView[] checks;
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_overview_check);
        checks = new ImageView[]{findViewById(R.id.overviewCheckDocument), findViewById(R.id.overviewCheckPlace),
                findViewById(R.id.overviewCheckDevice)};
        ToggleClickListener toggle = new ToggleClickListener();
        for (ImageView check : checks) {
            check.setTag(Boolean.FALSE);
            ViewUtils.setCheckedImage(check, false);
            check.setOnClickListener(toggle);
        }
        continueButton = findViewById(R.id.overviewCheckContinue);
        continueButton.setOnClickListener(v -> openVideoActivity());
        onCheckToggled();
    }

    /** Enables the continue button once every item is ticked. */
    public void onCheckToggled() {
        boolean allChecked = true;
        for (ImageView check : checks) {
            allChecked &= (Boolean) check.getTag();
        }
        continueButton.setEnabled(allChecked);
    }

    private void openVideoActivity() {
        Intent intent = new Intent(this, ActivityClassProvider.getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
