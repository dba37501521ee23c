/*
 * Starts StartActivity when a Firebase push message carries a non-empty data payload. A
 * notification payload is only passed to DebugLog, whose log method does nothing.
 */
package de.valvidex;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class IDnowFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "IDnowFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.log(TAG, "Received push notification from: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            DebugLog.log(TAG, "Message data payload: " + remoteMessage.getData());

            Intent intent = new Intent(this, StartActivity.class);
            // A service has no activity task of its own, so NEW_TASK is needed to start an
            // activity from here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            DebugLog.log(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }
}
