/*
 * Stand-in for Firebase Cloud Messaging's service base class (outside code, not rebuilt here):
 * a message handed to onMessageReceived is what the push service would deliver.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
