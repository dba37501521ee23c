/*
 * Deferred action that starts the held intent with startActivityForResult on the held activity,
 * passing requestCode along so the activity can tell which result it gets back. When the intent is
 * null, run does nothing.
 */
package app.interop;

import android.app.Activity;
import android.content.Intent;

final class StartActivityAction extends ActivityAction {
    private final Intent intent;
    private final Activity activity;
    private final int requestCode;

    StartActivityAction(Intent intent, Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

}
