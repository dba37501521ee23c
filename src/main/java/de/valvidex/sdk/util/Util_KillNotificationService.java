package de.valvidex.sdk.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/** Takes the ongoing notification of the video call away when the user removes the app's task. */
public class Util_KillNotificationService extends Service {
    /** Id of the ongoing notification that the video activity posts. */
    public static final int NOTIFICATION_ID = 1010101013;

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public final Service service = Util_KillNotificationService.this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        stopSelf();
    }
}
