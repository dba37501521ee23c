package de.valvidex.sdk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.IdentificationBackend;
import de.valvidex.R;
import de.valvidex.StartActivity;
import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;
import de.valvidex.sdk.steps.StepsBackend;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.views.ExplanationView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static final String TOKEN = "VID-12345";
    private IdentificationBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = IdentificationBackend.start(0);
        backend.addIdentification(TOKEN);
        System.setProperty("valvidex.api.host", backend.baseUrl());
    }

    /** Video activities of the test; each is closed after it, so no call of it outlives the test. */
    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void stopBackend() {
        java.util.Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        app.http.WebSocketManager.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
        System.clearProperty("valvidex.api.host");
    }

    /** Types the code on the start screen; the entry activity then opens the overview check, and it the video activity. */
    private static ActivityController<Activities_VideoLiveStreamActivity_LIVESWITCH> openVideo() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.editTextCodeVip)).setText(TOKEN);
        ((Button) start.findViewById(R.id.button)).performClick();
        Intent entryIntent = shadowOf(start).getNextStartedActivityForResult().intent;
        ActivityController<Activities_EntryActivity> entryController = Robolectric.buildActivity(Activities_EntryActivity.class, entryIntent).setup();
        opened.add(entryController);
        Activities_EntryActivity entry = entryController.get();
        idleUntil(() -> shadowOf(entry).peekNextStartedActivityForResult() != null);
        Intent video = EntryFlowTest.passOverviewCheck(shadowOf(entry).getNextStartedActivityForResult().intent);
        assertEquals(Activities_VideoLiveStreamActivity_LIVESWITCH.class.getName(), video.getComponent().getClassName());
        // The user allowed the camera, the microphone and Bluetooth before (in the app's settings).
        shadowOf(start.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.BLUETOOTH_CONNECT);
        ActivityController<Activities_VideoLiveStreamActivity_LIVESWITCH> controller =
                Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class, video).setup();
        opened.add(controller);
        return controller;
    }

    /** Runs the main looper until the condition holds, letting the backend's answers arrive. */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String explanationText(Activity activity) {
        ExplanationView view = activity.findViewById(ViewIds.explanationView);
        return ((TextView) view.getChildAt(2)).getText().toString();
    }

    @Test
    public void screenBuildsWithTheWaitingExplanation() throws Exception {
        ActivityController<Activities_VideoLiveStreamActivity_LIVESWITCH> controller =
                openVideo();
        ExplanationView explanation = controller.get().findViewById(ViewIds.explanationView);
        assertEquals(android.view.View.VISIBLE, explanation.getVisibility());
        assertTrue(explanationText(controller.get()).length() > 0);
    }

    @Test
    public void waitingShowsQueuePositionAndWaitingTimeFromTheBackend() throws Exception {
        backend.setQueue(TOKEN, 3, 7);
        Activity activity = openVideo().get();
        idleUntil(() -> explanationText(activity).contains("3"));
        String text = explanationText(activity);
        assertTrue(text, text.contains("3") && text.contains("7"));
    }

    @Test
    public void abortOnBackDeliversResultCanceled() throws Exception {
        ActivityController<Activities_VideoLiveStreamActivity_LIVESWITCH> controller =
                openVideo();
        controller.get().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        // a success that the agent side reports after the user left does not replace the cancel
        controller.get().onSuccess();
        assertEquals(3, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void requestedChatStartsTheCallThroughTheSubclass() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity =
                openVideo().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));

        backend.setStatus(TOKEN, "REQUESTED_CHAT");
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        idleUntil(() -> Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));
        assertTrue(Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));

        // the backend's event connection stands, so the call goes on without a connection error
        idleUntil(() -> backend.eventConnections(TOKEN) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(1, backend.eventConnections(TOKEN));
        assertNull(ShadowDialog.getLatestDialog());

        // the agent ends the identification for a restart with the same token
        backend.sendEvent(TOKEN, "{\"type\":\"finish\",\"resultCode\":7}");
        idleUntil(activity::isFinishing);
        assertEquals(7, shadowOf(activity).getResultCode());
    }

    @Test
    public void lostEventConnectionShowsTheConnectionError() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = openVideo().get();
        backend.setStatus(TOKEN, "REQUESTED_CHAT");
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        idleUntil(() -> backend.eventConnections(TOKEN) == 1);
        backend.stop();
        idleUntil(() -> connectionErrorShown(activity));
        assertTrue(connectionErrorShown(activity));
    }

    @Test
    public void backendRefusingTheCallShowsTheErrorWithItsStatus() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = openVideo().get();
        backend.setStatus(TOKEN, "REQUESTED_CHAT");
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        idleUntil(() -> Activities_VideoLiveStreamActivity_Super.isStreamingActiveOf(activity));
        // the agent leaves before the call connects
        backend.setStatus(TOKEN, "CREATED");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("(409)"));
    }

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
        Activities_VideoLiveStreamActivity_LIVESWITCH activity =
                openVideo().get();
        activity.onSuccess();
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableBackendShowsTheErrorDialog() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = openVideo().get();
        Dialog before = ShadowDialog.getLatestDialog();
        System.setProperty("valvidex.api.host", "http://127.0.0.1:1/");
        activity.requestTransactionStatus();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(de.valvidex.sdk.util.Localization.getMessageOrDefault(activity, "js.mobile.ident.dialog.error",
                        de.valvidex.sdk.util.Localization.resIdUpperZ),
                ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void documentNotListedLeadsToARestartWithTheSameToken() throws Exception {
        StepsBackend selfCapture = new StepsBackend(java.util.Map.of("isPreviewing", true, "reroutingEnabled", true));
        try {
            Activities_VideoLiveStreamActivity_LIVESWITCH activity = selfCapture.openActivity();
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
        Activities_VideoLiveStreamActivity_LIVESWITCH first = openVideo().get();
        ActivityController<Activities_VideoLiveStreamActivity_LIVESWITCH> secondController =
                Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class).create();
        Activities_VideoLiveStreamActivity_LIVESWITCH second = secondController.get();
        assertFalse(first.isFinishing());
        assertTrue(second.isFinishing());
        secondController.destroy();
    }
}
