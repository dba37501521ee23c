package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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

    /** Opens the video screen as the program does, once the backend has answered for the token. */
    public Activities_VideoLiveStreamActivity_LIVESWITCH openActivity() {
        Activities_EntryActivity entry = openEntry();
        EntryFlowTest.await(() -> shadowOf(entry).peekNextStartedActivityForResult() != null);
        Intent video = EntryFlowTest.passOverviewCheck(shadowOf(entry).getNextStartedActivityForResult().intent);
        assertEquals(Activities_VideoLiveStreamActivity_LIVESWITCH.class.getName(), video.getComponent().getClassName());
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = setup(Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class, video));
        ShadowLooper.idleMainLooper();
        return activity;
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
