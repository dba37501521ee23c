/*
 * Walks the path from the start screen through the entry activity and the overview check to the
 * video activity. It runs against one IdentificationBackend started for the whole class, with the
 * API host property pointed at it. The backend knows the code ABC-12345 and holds one localized
 * text. Each test types a code through enter, then either feeds a result back to the entry
 * activity with receiveResult or follows on into the check and video screens, reading result codes
 * and extras from the shadows. Activities built through setup are destroyed after each test;
 * passOverviewCheck and await are public so other test classes reuse them.
 */
package de.valvidex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import backend.IdentificationBackend;
import de.valvidex.R;
import de.valvidex.StartActivity;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.Activities.Activities_VideoOverviewCheckActivity;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.util.ActivityClassProvider;

/** From the start screen into the identification, with the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EntryFlowTest {

    /**
     * Shared by all tests of the class and stopped once in stopBackend.
     */
    private static IdentificationBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The host URL is read back through baseUrl afterwards instead of being fixed.
        backend = IdentificationBackend.start(0);
        backend.addIdentification("ABC-12345");
        // knownCodeOpensTheEntryAndThenTheVideoActivity expects this text in SdkConfig.extraParams
        // under the same key.
        backend.putText("en", "js.mobile.ident.dialog.error", "Server text");
        // Every test uses this host unless it swaps it, as
        // unreachableBackendReturnsIdentificationFailed does before restoring it.
        System.setProperty("valvidex.api.host", backend.baseUrl());
    }

    /** The activities of a test, destroyed after it, as the system would, so none stays in the next. */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @After
    public void destroyActivities() {
        // Walks the list in reverse, so the latest activity ends first, each through pause, stop
        // and destroy.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // Cleared so later test classes do not reach the stopped backend.
        System.clearProperty("valvidex.api.host");
    }

    @Test
    public void knownCodeOpensTheEntryAndThenTheVideoActivity() {
        Activities_EntryActivity entry = enter("ABC-12345");
        Intent video = passOverviewCheck(awaitRequest(entry).intent);
        // The expected class comes from ActivityClassProvider instead of being fixed.
        assertEquals(ActivityClassProvider.getActivityClass().getName(), video.getComponent().getClassName());
        assertEquals("Server text", SdkConfig.extraParams.get("js.mobile.ident.dialog.error"));
    }

    @Test
    public void unknownCodeReturnsTheWrongTokenResultToTheApp() {
        Activities_EntryActivity entry = enter("XYZ-99999");
        // An unknown code finishes the entry activity with 4 and the wrong-token text as
        // resultDataError.
        await(entry::isFinishing);
        assertEquals(4, shadowOf(entry).getResultCode());
        assertEquals(entry.getString(R.string.sdk_message_wrong_token),
                shadowOf(entry).getResultIntent().getStringExtra("resultDataError"));
    }

    @Test
    public void unreachableBackendReturnsIdentificationFailed() throws Exception {
        // Starting and then stopping a backend yields a URL where nothing listens any more.
        IdentificationBackend stopped = IdentificationBackend.start(0);
        stopped.stop();
        System.setProperty("valvidex.api.host", stopped.baseUrl());
        try {
            Activities_EntryActivity entry = enter("ABC-12345");
            await(entry::isFinishing);
            assertEquals(1, shadowOf(entry).getResultCode());
            assertEquals(entry.getString(R.string.sdk_message_id_failed),
                    shadowOf(entry).getResultIntent().getStringExtra("resultDataError"));
        } finally {
            // Restored in finally so a failure here does not break the later tests.
            System.setProperty("valvidex.api.host", backend.baseUrl());
        }
    }

    @Test
    public void cancelledIdentificationDeliversResult3() {
        Activities_EntryActivity entry = enter("ABC-12345");
        // A notification of the app's own stays when the identification is left.
        NotificationManager notifications = entry.getApplicationContext().getSystemService(NotificationManager.class);
        // A notification with id 7 on channel app, posted before the result arrives, must still
        // exist after the cancel.
        notifications.notify(7, new Notification.Builder(entry, "app").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // receiveResult hands code 3 back as if the started activity had returned it.
        shadowOf(entry).receiveResult(awaitRequest(entry).intent, 3, null);
        await(entry::isFinishing);
        assertNotNull(shadowOf(notifications).getNotification(7));
        assertEquals(3, shadowOf(entry).getResultCode());
        assertEquals(entry.getString(R.string.sdk_message_user_canceled),
                shadowOf(entry).getResultIntent().getStringExtra("resultDataError"));
        assertEquals("ABC-12345", shadowOf(entry).getResultIntent().getStringExtra("resultDataTransactionToken"));
    }

    @Test
    public void result5RestartsTheIdentificationWithTheSameToken() {
        Activities_EntryActivity entry = enter("ABC-12345");
        shadowOf(entry).receiveResult(awaitRequest(entry).intent, 5, null);
        await(entry::isFinishing);
        assertEquals(5, shadowOf(entry).getResultCode());
        // After 5 the liveness flag is set, the entry activity is started for result again, and
        // the transaction token stays the same.
        assertTrue(SdkConfig.isLivenessPassed);
        ShadowActivity.IntentForResult restart = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(Activities_EntryActivity.class.getName(), restart.intent.getComponent().getClassName());
        assertEquals("ABC-12345", IDnowSDK.getTransactionToken());
    }

    @Test
    public void aSecondVideoActivityIsClosed() {
        Activities_EntryActivity entry = enter("ABC-12345");
        Intent video = passOverviewCheck(awaitRequest(entry).intent);
        // Both are built from the same intent; the second finishes itself while the first goes on.
        Activities_VideoLiveStreamActivity_LIVESWITCH first = setup(Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class, video));
        Activities_VideoLiveStreamActivity_LIVESWITCH second = setup(Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class, video));
        assertFalse(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void relaunchDuringAnIdentificationBringsItToTheFront() {
        Activities_EntryActivity entry = enter("ABC-12345");
        Activities_VideoLiveStreamActivity_LIVESWITCH video = setup(Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class, passOverviewCheck(awaitRequest(entry).intent)));
        // A new start screen during a running identification starts the existing video activity
        // with REORDER_TO_FRONT and finishes itself.
        StartActivity relaunched = setup(Robolectric.buildActivity(StartActivity.class));
        Intent front = shadowOf(relaunched).getNextStartedActivity();
        assertEquals(video.getClass().getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(relaunched.isFinishing());
    }

    @Test
    public void overviewCheckOpensTheVideoActivityOnceAllItemsAreTicked() {
        Activities_EntryActivity entry = enter("ABC-12345");
        ShadowActivity.IntentForResult request = awaitRequest(entry);
        assertEquals(Activities_VideoOverviewCheckActivity.class.getName(), request.intent.getComponent().getClassName());
        Activities_VideoOverviewCheckActivity check = setup(Robolectric.buildActivity(Activities_VideoOverviewCheckActivity.class, request.intent));
        Button next = check.findViewById(R.id.overviewCheckContinue);
        // Continue stays disabled until all three items are ticked.
        int[] items = {R.id.overviewCheckDocument, R.id.overviewCheckPlace, R.id.overviewCheckDevice};
        for (int item : items) {
            assertFalse(next.isEnabled());
            check.findViewById(item).performClick();
        }
        assertTrue(next.isEnabled());
        // A second click unticks the item and disables continue again; the following click ticks
        // it back.
        check.findViewById(items[0]).performClick();
        assertFalse(next.isEnabled());
        check.findViewById(items[0]).performClick();
        next.performClick();
        Intent video = shadowOf(check).getNextStartedActivity();
        assertEquals(ActivityClassProvider.getActivityClass().getName(), video.getComponent().getClassName());
        // The video activity answers the entry activity's request, whose result goes to the app.
        assertTrue((video.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(check.isFinishing());
        // 2 is fed back as the video activity's result and reaches the app together with the
        // token.
        shadowOf(entry).receiveResult(request.intent, 2, null);
        await(entry::isFinishing);
        assertEquals(2, shadowOf(entry).getResultCode());
        assertEquals("ABC-12345", shadowOf(entry).getResultIntent().getStringExtra("resultDataTransactionToken"));
    }

    /** Types the code on the start screen, presses the button and creates the entry activity the app opens for its result. */
    private Activities_EntryActivity enter(String code) {
        StartActivity start = setup(Robolectric.buildActivity(StartActivity.class));
        ((EditText) start.findViewById(R.id.editTextCodeVip)).setText(code);
        ((Button) start.findViewById(R.id.button)).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Activities_EntryActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The entry activity must be started with the SDK's request code.
        assertEquals(IDnowSDK.REQUEST_ID_SDK, opened.requestCode);
        return setup(Robolectric.buildActivity(Activities_EntryActivity.class, opened.intent));
    }

    private <T extends android.app.Activity> T setup(ActivityController<T> controller) {
        // Recorded before setup so destroyActivities also ends it.
        activities.add(controller);
        return controller.setup().get();
    }

    /** The activity that the entry activity opens for the identification's result. */
    private static ShadowActivity.IntentForResult awaitRequest(Activities_EntryActivity entry) {
        // peek leaves the request queued, so the following get returns that same request.
        await(() -> shadowOf(entry).peekNextStartedActivityForResult() != null);
        return shadowOf(entry).getNextStartedActivityForResult();
    }

    /**
     * Opens the overview check with the entry activity's request, ticks its items and presses
     * continue; the check screen closes. Returns the intent of the video activity it opens.
     */
    public static Intent passOverviewCheck(Intent request) {
        ActivityController<Activities_VideoOverviewCheckActivity> controller = Robolectric.buildActivity(Activities_VideoOverviewCheckActivity.class, request).setup();
        Activities_VideoOverviewCheckActivity check = controller.get();
        for (int item : new int[]{R.id.overviewCheckDocument, R.id.overviewCheckPlace, R.id.overviewCheckDevice}) {
            check.findViewById(item).performClick();
        }
        check.findViewById(R.id.overviewCheckContinue).performClick();
        Intent video = shadowOf(check).getNextStartedActivity();
        // This controller is not in the activities list, so it is destroyed here once the intent
        // is taken.
        controller.pause().stop().destroy();
        return video;
    }

    /** Runs the main looper until the condition holds (the backend's answers arrive there), 20 s at most; the other SDK tests wait with it too. */
    public static void await(BooleanSupplier condition) {
        // The condition is tested before the deadline, so one that already holds returns without
        // running the looper; past the deadline the wait fails.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs the main looper and then sleeps 10 ms; an interrupt is turned into
            // an AssertionError.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
