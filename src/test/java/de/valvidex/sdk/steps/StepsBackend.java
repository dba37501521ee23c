package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.app.AlertDialog;

import app.http.WebSocketManager;
import backend.IdentificationBackend;
import backend.VideoStepHandlers;
import de.valvidex.R;
import de.valvidex.StartActivity;
import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.Activities.entry.Activities_EntryActivity;

/**
 * The backend stand-in on loopback with one identification and its settings, and the way the
 * program reaches the video screen: start screen, code, entry activity, overview check.
 */
public final class StepsBackend {
    public static final String TOKEN = "VID-10001";

    public final IdentificationBackend backend;
    /** The activities opened, destroyed at stop as the system would. */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private Activities_EntryActivity entry;
    /** The entry activity's request for the identification's result. */
    private Intent request;

    public StepsBackend() throws Exception {
        this(Collections.emptyMap());
    }

    /** The identification of TOKEN with the settings that the backend hands out for it. */
    public StepsBackend(Map<String, Object> settings) throws Exception {
        backend = IdentificationBackend.start(0);
        backend.addIdentification(TOKEN, settings);
        System.setProperty("valvidex.api.host", backend.baseUrl());
    }

    /** Types the code on the start screen and opens the entry activity that the app starts for its result. */
    public Activities_EntryActivity openEntry() {
        StartActivity start = setup(Robolectric.buildActivity(StartActivity.class));
        ((EditText) start.findViewById(R.id.editTextCodeVip)).setText(TOKEN);
        ((Button) start.findViewById(R.id.button)).performClick();
        Intent entry = shadowOf(start).getNextStartedActivityForResult().intent;
        return setup(Robolectric.buildActivity(Activities_EntryActivity.class, entry));
    }

    /** Opens the video screen as the program does; the user allows each permission that it asks for. */
    public Activities_VideoLiveStreamActivity_LIVESWITCH openActivity() {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = openAsking();
        answerPermissions(activity, null);
        return activity;
    }

    /** Opens the video screen as the program does, once the backend has answered for the token: it asks for its permissions. */
    public Activities_VideoLiveStreamActivity_LIVESWITCH openAsking() {
        entry = openEntry();
        EntryFlowTest.await(() -> shadowOf(entry).peekNextStartedActivityForResult() != null);
        request = shadowOf(entry).getNextStartedActivityForResult().intent;
        Intent video = EntryFlowTest.passOverviewCheck(request);
        assertEquals(Activities_VideoLiveStreamActivity_LIVESWITCH.class.getName(), video.getComponent().getClassName());
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = setup(Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class, video));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The user taps the button of the dialog that explains the permissions, then answers each
     * system prompt that follows: allows it, or denies the permission given. Returns the permissions
     * asked for, in turn.
     */
    public List<String> answerPermissions(Activity activity, String denied) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return answerPrompts(activity, denied);
    }

    /** Answers each system permission prompt that the activity has open: allows it, or denies the permission given. */
    public List<String> answerPrompts(Activity activity, String denied) {
        List<String> prompts = new ArrayList<>();
        for (ShadowActivity.IntentForResult prompt; (prompt = shadowOf(activity).peekNextStartedActivityForResult()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.intent.getAction()); ) {
            shadowOf(activity).getNextStartedActivityForResult();
            String[] asked = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            prompts.add(asked[0]);
            boolean allowed = !asked[0].equals(denied);
            if (allowed) {
                shadowOf(activity.getApplication()).grantPermissions(asked);
            }
            shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                            new int[]{allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
            ShadowLooper.idleMainLooper();
        }
        return prompts;
    }

    /** The dialog on the screen: the last one shown that is still showing, or null. */
    public static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The video screen has finished: the system hands its result to the entry activity, which then finishes for the app. */
    public Activities_EntryActivity returnToEntry(Activity video) {
        shadowOf(entry).receiveResult(request, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        EntryFlowTest.await(entry::isFinishing);
        return entry;
    }

    private <T extends Activity> T setup(ActivityController<T> controller) {
        activities.add(controller);
        return controller.setup().get();
    }

    /** The controller of an activity opened here, to move it through its lifecycle as the system does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<?> controller : activities) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new IllegalArgumentException("not opened here: " + activity);
    }

    /** An agent takes the call: the activity opens the event connection, on which the agent side's events arrive. */
    public void joinCall() {
        backend.setStatus(TOKEN, "REQUESTED_CHAT");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        EntryFlowTest.await(() -> backend.eventConnections(TOKEN) == 1);
    }

    /** The agent side sends an event (JSON, as the activity's onBackendEvent reads it) to the call. */
    public void agentSends(String json) {
        backend.sendEvent(TOKEN, json);
    }

    public VideoStepHandlers steps() {
        return backend.videoSteps();
    }

    /** The last code that the backend sent to the customer. */
    public String lastCode() {
        return steps().outbox(TOKEN).get(steps().outbox(TOKEN).size() - 1).code;
    }

    public void stop() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = activities.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        WebSocketManager.getInstance().stop();
        ShadowLooper.idleMainLooper();
        backend.stop();
        System.clearProperty("valvidex.api.host");
    }
}
