/*
 * Runs a media call from the video screen against a local WebSocketMediaServer, whose URL reaches
 * the backend through a system property set before any activity opens. Setting the status to
 * REQUESTED_CHAT makes the activity open a media connection. The test waits until that connection
 * is connected and checks that the server received exactly the access token the backend issued,
 * and that one view sits in the video container. It then hangs up and waits for the server to
 * record the close. stopServers undoes each setup step, including the fake microphone source.
 */
package de.valvidex.sdk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.IdentificationBackend;
import de.valvidex.sdk.steps.StepsBackend;
import fm.liveswitch.ConnectionState;
import fm.liveswitch.WebSocketMediaConnection;
import wms.WebSocketMediaServer;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VideoCallMediaTest {
    private static final String TOKEN = StepsBackend.TOKEN;
    private StepsBackend server;
    private IdentificationBackend backend;
    private WebSocketMediaServer mediaServer;

    @Before
    public void startServers() throws Exception {
        server = new StepsBackend();
        backend = server.backend;
        mediaServer = new WebSocketMediaServer();
        // With the property set, the backend names this server as the one the activity connects
        // to.
        System.setProperty(IdentificationBackend.MEDIA_URL_PROPERTY, mediaServer.getUrl());
    }

    @After
    public void stopServers() throws Exception {
        // Cleared so the fake microphone does not carry over into later tests.
        ShadowAudioRecord.clearSource();
        server.stop();
        mediaServer.close();
        System.clearProperty(IdentificationBackend.MEDIA_URL_PROPERTY);
    }

    /** Runs the main looper until the condition holds, letting the servers' answers arrive. */
    private static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s, then fails with the given message if the
        // condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void requestedChatConnectsTheCallAndHangUpClosesIt() throws Exception {
        // The microphone delivers its buffers in real time, as a device's does.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();

        // An agent takes the call: the activity connects to the media server the backend names.
        backend.setStatus(TOKEN, "REQUESTED_CHAT");
        // Moves the looper clock on by 10 s so delayed work runs before the real-time waits.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // The connection getter gives null until the activity has created the connection.
        idleUntil("no media connection", () -> Activities_VideoLiveStreamActivity_LIVESWITCH.getMediaConnection(activity) != null);
        WebSocketMediaConnection call = Activities_VideoLiveStreamActivity_LIVESWITCH.getMediaConnection(activity);
        idleUntil("not connected", () -> call.getState() == ConnectionState.Connected);
        assertNotNull(backend.mediaAccessToken(TOKEN));
        // The server saw exactly one access token, equal to the one the backend issued for this
        // token.
        assertEquals(Collections.singletonList(backend.mediaAccessToken(TOKEN)), mediaServer.getAccessTokens());
        assertEquals(1, Activities_VideoLiveStreamActivity_Super.getVideoContainerLayout(activity).getChildCount());

        // Hang-up closes the call at the server.
        activity.onCallCancelled();
        // The server lists the call's id among its closed connections once it has seen the close;
        // the client side must then be Closed.
        idleUntil("server did not see the close", () -> mediaServer.getClosedConnections().contains(call.getId()));
        assertEquals(ConnectionState.Closed, call.getState());
    }
}
