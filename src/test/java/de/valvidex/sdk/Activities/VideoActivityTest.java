/*
 * Drives the video identification screen under Robolectric against a fresh StepsBackend per test.
 * It checks what the screen shows and which result code it returns as the backend and the agent
 * side change state. Each test opens the activity through server.openActivity, then changes the
 * backend (queue, status, events, or stopping it) and runs the main looper until the screen
 * reacts. idleUntil returns quietly on timeout, so each wait is followed by its own assertion.
 * Result codes are read from the activity's shadow: 3 after aborting, 2 and 7 passed through from
 * finish messages, and 5 from the not-listed path.
 */
package de.valvidex.sdk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import backend.IdentificationBackend;
import de.valvidex.R;
import de.valvidex.sdk.steps.StepsBackend;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.views.ExplanationView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * The single token the backend serves; the status, queue and event calls below are keyed by
     * it.
     */
    private static final String TOKEN = StepsBackend.TOKEN;
    private StepsBackend server;
    /**
     * The server's own backend instance; the tests set queue, status and events on it and expect
     * the opened activity to react.
     */
    private IdentificationBackend backend;

    @Before
    public void startBackend() throws Exception {
        server = new StepsBackend();
        backend = server.backend;
    }

    @After
    public void stopBackend() {
        // Stops whichever server the field holds at the end, which includes the replacement made
        // in unreachableBackendShowsTheErrorDialog.
        server.stop();
    }

    /** Runs the main looper until the condition holds, letting the backend's answers arrive. */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s; on timeout it returns without failing, so the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            // Sleeping first gives the backend's threads time to answer; idle then runs whatever
            // they posted to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String explanationText(Activity activity) {
        ExplanationView view = activity.findViewById(ViewIds.explanationView);
        // The explanation text is the view's third child (index 2), so a change in the child order
        // of ExplanationView breaks every test that reads it.
        return ((TextView) view.getChildAt(2)).getText().toString();
    }

    @Test
    public void screenBuildsWithTheWaitingExplanation() throws Exception {
        Activity activity = server.openActivity();
        ExplanationView explanation = activity.findViewById(ViewIds.explanationView);
        assertEquals(android.view.View.VISIBLE, explanation.getVisibility());
        // Some text is already shown before the backend has reported any queue data.
        assertTrue(explanationText(activity).length() > 0);
    }

    @Test
    public void waitingShowsQueuePositionAndWaitingTimeFromTheBackend() throws Exception {
        // Sets the queue values 3 and 7 for the token; the test waits until the 3 appears and then
        // requires both numbers in the text.
        backend.setQueue(TOKEN, 3, 7);
        Activity activity = server.openActivity();
        idleUntil(() -> explanationText(activity).contains("3"));
        String text = explanationText(activity);
        assertTrue(text, text.contains("3") && text.contains("7"));
    }

    @Test
    public void abortOnBackDeliversResultCanceled() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        server.joinCall();
        activity.onBackPressed();
        // The back press asks for confirmation in a dialog; pressing its positive button confirms
        // the abort.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // a success that the agent side reports after the user left does not replace the cancel
        server.agentSends("{\"type\":\"finish\",\"resultCode\":2}");
        // Lets a second of looper time pass so any handling of the late finish message can run
        // before the result is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    @Test
    public void requestedChatStartsTheCallThroughTheSubclass() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        // Streaming is not active while the status is still unchanged.
        assertFalse(Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));

        backend.setStatus(TOKEN, "REQUESTED_CHAT");
        // Moves the looper clock on by 10 s so work scheduled with a delay runs; the real-time
        // wait follows.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        idleUntil(() -> Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));
        assertTrue(Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));

        // the backend's event connection stands, so the call goes on without a connection error
        idleUntil(() -> backend.eventConnections(TOKEN) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(1, backend.eventConnections(TOKEN));
        assertNull(StepsBackend.shownDialog());

        // the agent ends the identification for a restart with the same token
        backend.sendEvent(TOKEN, "{\"type\":\"finish\",\"resultCode\":7}");
        idleUntil(activity::isFinishing);
        assertEquals(7, shadowOf(activity).getResultCode());
    }

    @Test
    public void lostEventConnectionShowsTheConnectionError() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        server.joinCall();
        // Stopping the backend drops the event connection; connectionErrorShown then looks for the
        // matching dialog.
        backend.stop();
        idleUntil(() -> connectionErrorShown(activity));
        assertTrue(connectionErrorShown(activity));
    }

    @Test
    public void backendRefusingTheCallShowsTheErrorWithItsStatus() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        backend.setStatus(TOKEN, "REQUESTED_CHAT");
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        idleUntil(() -> Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));
        // the agent leaves before the call connects
        backend.setStatus(TOKEN, "CREATED");
        idleUntil(() -> StepsBackend.shownDialog() != null);
        AlertDialog error = (AlertDialog) StepsBackend.shownDialog();
        String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("(409)"));
    }

    /**
     * True only if some dialog Robolectric recorded is still showing and its message view holds
     * exactly the localized connection error; dialogs without a message view are skipped.
     */
    private static boolean connectionErrorShown(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null
                    && message.getText().toString().equals(activity.getString(R.string.sdk_video_connection_error))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void successfulIdentificationDeliversResultSuccess() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        server.joinCall();
        server.agentSends("{\"type\":\"finish\",\"resultCode\":2}");
        idleUntil(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableBackendShowsTheErrorDialog() throws Exception {
        // E-signing while the liveness runs: the screen requests the signing transaction on
        // create, when the backend is no longer reachable.
        server.stop();
        // The first server is stopped before this one, started with isLivenessRunning set, takes
        // its place; stopBackend later stops the new one.
        server = new StepsBackend(java.util.Map.of("isLivenessRunning", true));
        // Runs for every lifecycle change of every activity. It points the API host at port 1 on
        // loopback only just before onCreate of the video activity, so the backend stays reachable
        // for the steps before.
        ActivityLifecycleCallback backendGone = (opening, stage) -> {
            if (stage == Stage.PRE_ON_CREATE && opening instanceof Activities_VideoLiveStreamActivity_LIVESWITCH) {
                System.setProperty("valvidex.api.host", "http://127.0.0.1:1/");
            }
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(backendGone);
        Activities_VideoLiveStreamActivity_LIVESWITCH activity;
        try {
            activity = server.openActivity();
        } finally {
            // Removed in finally so activities opened later do not trigger it.
            ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(backendGone);
        }
        idleUntil(() -> StepsBackend.shownDialog() != null);
        AlertDialog error = (AlertDialog) StepsBackend.shownDialog();
        assertTrue(error.isShowing());
        // The title must be the localized text for the error key, as Localization resolves it with
        // its default resource.
        assertEquals(de.valvidex.sdk.util.Localization.getMessageOrDefault(activity, "js.mobile.ident.dialog.error",
                        de.valvidex.sdk.util.Localization.resIdUpperZ),
                ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void documentNotListedLeadsToARestartWithTheSameToken() throws Exception {
        // A second backend with isPreviewing and reroutingEnabled set, stopped in finally
        // alongside the class's server.
        StepsBackend selfCapture = new StepsBackend(java.util.Map.of("isPreviewing", true, "reroutingEnabled", true));
        try {
            Activities_VideoLiveStreamActivity_LIVESWITCH activity = selfCapture.openActivity();
            // Tapping the not-listed text shows the account layout; its next button then ends the
            // screen with 5.
            activity.findViewById(ViewIds.notListedText).performClick();
            assertEquals(android.view.View.VISIBLE, activity.findViewById(ViewIds.accountLayout).getVisibility());
            activity.findViewById(ViewIds.nextButton2Id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(5, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        } finally {
            selfCapture.stop();
        }
    }

    @Test
    public void onlyOneVideoActivityRunsAtATime() throws Exception {
        // the code is typed once more on the start screen while the identification runs
        Activities_VideoLiveStreamActivity_LIVESWITCH first = server.openActivity();
        // Opening the same activity again while the first runs makes the second one finish at once
        // and leaves the first alone.
        Activities_VideoLiveStreamActivity_LIVESWITCH second = server.openActivity();
        assertFalse(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
