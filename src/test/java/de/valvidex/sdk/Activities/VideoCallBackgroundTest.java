/*
 * Checks that a joined video call keeps running when the user leaves the screen. startCall
 * registers binders for the two services the activity may bind, opens the activity, keeps its
 * ActivityController and joins the call. Each test then drives the lifecycle through that
 * controller. One test covers the started foreground service and the ongoing notification whose
 * content intent brings the screen back. The other covers picture-in-picture, where a paused
 * screen keeps streaming and its session still gets backend answers.
 */
package de.valvidex.sdk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import callbacks.CustomerCallback;
import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.models.Models_Customer;
import de.valvidex.sdk.steps.StepsBackend;
import de.valvidex.sdk.util.IDnowForegroundService;
import de.valvidex.sdk.util.Util_KillNotificationService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The call goes on when the user leaves the screen: foreground service, ongoing notification, picture-in-picture. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallBackgroundTest {
    private StepsBackend server;
    /**
     * Controller of the activity opened in startCall; userLeaving, pause and resume go through it.
     */
    private ActivityController<Activities_VideoLiveStreamActivity_LIVESWITCH> controller;
    /**
     * Its shadow records the services and activities started and the binders handed out.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An agent takes the call of the identification. */
    @Before
    public void startCall() throws Exception {
        server = new StepsBackend();
        // The system hands out the binders of the call's services.
        bindable(IDnowForegroundService.class, Robolectric.buildService(IDnowForegroundService.class).create().get().onBind(null));
        bindable(Util_KillNotificationService.class, Robolectric.buildService(Util_KillNotificationService.class).create().get().onBind(null));
        controller = server.controllerOf(server.openActivity());
        server.joinCall();
    }

    @After
    public void endCall() {
        server.stop();
    }

    private void bindable(Class<?> service, IBinder binder) {
        // Maps an explicit intent for the service class to its component name and binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    @Test
    public void callRunsInTheForegroundServiceAndTheOngoingNotificationBringsTheScreenBack() throws Exception {
        List<String> started = new ArrayList<>();
        // getNextStartedService removes each intent it returns and gives null once none are left,
        // so the loop drains the list.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(IDnowForegroundService.class.getName()));

        controller.userLeaving();
        shadowOf(Looper.getMainLooper()).idle();
        // After userLeaving and an idle, the notification under this id must exist and be flagged
        // ongoing.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Util_KillNotificationService.NOTIFICATION_ID);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Sending the content intent starts an activity, which the shadow records as the next
        // started one.
        notification.contentIntent.send();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(Activities_VideoLiveStreamActivity_LIVESWITCH.class.getName(), back.getComponent().getClassName());
        // Only the two flags are compared, masked out of the intent's flags, so other flags do not
        // matter; together they bring the existing screen to the top instead of starting a new
        // instance.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Test
    public void leavingDuringTheCallEntersPictureInPictureWhereTheCallGoesOn() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = controller.get();
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        // In picture-in-picture the screen is paused, not stopped.
        controller.pause();
        // Pausing keeps the stream active and the activity alive, and no service has been stopped.
        assertTrue(Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());
        // The session still hands on the backend's answers.
        List<Models_Customer> answers = new ArrayList<>();
        // Either callback counts as an answer, so the test only requires that a reply arrives
        // while paused, not that it succeeds.
        activity.identService.fetchCustomer(null, null, false, new CustomerCallback() {
            @Override public void onSuccess(Models_Customer customer) { answers.add(customer); }
            @Override public void onError(Models_Customer customer) { answers.add(customer); }
        });
        // Fails after 20 s if no answer has arrived.
        EntryFlowTest.await(() -> !answers.isEmpty());
        // Brings the screen back from the paused state before the test ends.
        controller.resume();
    }
}
