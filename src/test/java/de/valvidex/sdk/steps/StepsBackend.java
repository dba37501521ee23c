package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.http.WebSocketManager;
import backend.IdentificationBackend;
import backend.VideoStepHandlers;
import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;

/** The backend stand-in on loopback with one identification, and the SDK started on its token. */
final class StepsBackend {
    static final String TOKEN = "VID-10001";

    final IdentificationBackend backend;

    StepsBackend() throws Exception {
        backend = IdentificationBackend.start(0);
        backend.addIdentification(TOKEN);
        System.setProperty("valvidex.api.host", backend.baseUrl());
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowSDK.getInstance().initialize(app, "company");
        IDnowSDK.getInstance().start(TOKEN);
        assertEquals(TOKEN, IDnowSDK.getTransactionToken());
        shadowOf(app).getNextStartedActivityForResult();
    }

    /** Opens the video activity as the entry activity does, once the SDK runs on the token. */
    static Activities_VideoLiveStreamActivity_LIVESWITCH openActivity() {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity =
                Robolectric.buildActivity(Activities_VideoLiveStreamActivity_LIVESWITCH.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** An agent takes the call: the activity opens the event connection, on which the agent side's events arrive. */
    void joinCall() {
        backend.setStatus(TOKEN, "REQUESTED_CHAT");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        EntryFlowTest.await(() -> backend.eventConnections(TOKEN) == 1);
    }

    /** The agent side sends an event (JSON, as the activity's onBackendEvent reads it) to the call. */
    void agentSends(String json) {
        backend.sendEvent(TOKEN, json);
    }

    VideoStepHandlers steps() {
        return backend.videoSteps();
    }

    /** The last code that the backend sent to the customer. */
    String lastCode() {
        return steps().outbox(TOKEN).get(steps().outbox(TOKEN).size() - 1).code;
    }

    void stop() {
        WebSocketManager.getInstance().stop();
        ShadowLooper.idleMainLooper();
        backend.stop();
        System.clearProperty("valvidex.api.host");
    }
}
