/*
 * Routes an incoming deep link. If the SDK reports an active session, the launching intent goes to
 * that session and this activity closes. Otherwise StartActivity starts with the link's data and
 * action, and this activity closes.
 */
package de.valvidex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import base.BaseActivity;
import de.valvidex.sdk.IDnowSDK;

public class DeepLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (IDnowSDK.getInstance().isSessionActive()) {
            DebugLog.log("DeepLinkActivity", "Bringing Video Activity to front");
            IDnowSDK.getInstance().bringUpActiveSession(this, this.getIntent());
            finish();
            return;
        }
        DebugLog.log("DeepLinkActivity", "Start StartActivity");
        Intent startActivity = new Intent(this, StartActivity.class);
        // NEW_TASK with CLEAR_TASK discards the activities already in the task, so StartActivity
        // becomes its only activity.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(getIntent() != null){
            startActivity.setData(getIntent().getData());
            startActivity.setAction(getIntent().getAction());
        }
        startActivity(startActivity);
        finish();
    }
}
