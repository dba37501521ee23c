/*
 * Runs as a started and bound Service. onStartCommand creates a low-importance notification
 * channel and builds an ongoing notification, whose text comes from the localized lookup with a
 * bundled fallback. It then promotes the service to the foreground with that notification. onBind
 * hands every client the same binder, and the binder points back to this instance.
 */
package de.valvidex.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import de.valvidex.sdk.DrawableResources;

/**
 * Keeps the video call (camera and microphone) running while the app is in the background, with
 * an ongoing notification.
 */
public class IDnowForegroundService extends Service {
    private static final String CHANNEL_ID = "video_ident";
    /**
     * Because the id is fixed, every start replaces the same notification instead of adding
     * another one.
     */
    private static final int NOTIFICATION_ID = 1010101012;

    private final ForegroundServiceBinder binder = new ForegroundServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel with an id that already exists only updates that channel, so repeated
        // starts do not add channels.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Video ident", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentText(Localization.getMessageOrDefault(this, "js.mobile.ident.notif.content", Localization.notificationContent))
                .setSmallIcon(DrawableResources.notificationIcon)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // START_NOT_STICKY means the system does not recreate the service after killing it until
        // something starts it again.
        return START_NOT_STICKY;
    }
}
