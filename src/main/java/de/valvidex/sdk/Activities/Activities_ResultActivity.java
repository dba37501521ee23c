package de.valvidex.sdk.Activities;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;
import de.valvidex.R;
import de.valvidex.sdk.IDnowSDK;

/**
 * The SDK's own result screen, shown when the app asks for it ({@code setShowErrorSuccessScreen}):
 * the outcome of the identification, whose result the video activity has already delivered, and a
 * button that closes the screen.
 */
public class Activities_ResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean successful = getIntent().getBooleanExtra("identification_successful", false);
        boolean userCanceled = getIntent().getBooleanExtra("userCanceled", false);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(successful ? R.string.sdk_message_id_successful
                : userCanceled ? IDnowSDK.MESSAGE_USER_CANCELED : IDnowSDK.MESSAGE_ID_FAILED);
        Button close = new Button(this);
        close.setText(android.R.string.ok);
        close.setOnClickListener(v -> finish());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(message);
        layout.addView(close);
        setContentView(layout);
    }
}
