/*
 * Robolectric tests of a WebSocket media call against an in-process WebSocketMediaServer. One test
 * runs a full call: shadowed microphone audio goes out, server audio and video come back, muting
 * reaches the server and the call closes. Others cover an Android microphone source that stops
 * whether it was never started or fails on read, a call to a closed port that fails, a receiver
 * relay whose listeners remove themselves mid-dispatch, and the wire format of media and
 * connection-state packets. Asynchronous steps are checked either by blocking on Future callbacks
 * or by polling against a deadline.
 */
package fm.liveswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import fm.liveswitch.android.AudioRecordSource2;
import fm.liveswitch.android.AudioTrackSink;
import fm.liveswitch.android.ImageViewSink;
import wms.WebSocketMediaServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketMediaCallTest {

    /**
     * The audio source on ShadowAudioRecord is static, so it is cleared after each test; otherwise
     * one test's microphone would keep feeding the next.
     */
    @After
    public void resetAudio() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Blocks until the future resolves or rejects, and fails after 10 seconds. A rejection is
     * rethrown as an AssertionError that wraps the future's exception, so callers only go on after
     * success.
     */
    private static void await(Future<Object> future) throws InterruptedException {
        CountDownLatch settled = new CountDownLatch(1);
        future.then(r -> settled.countDown(), e -> settled.countDown());
        assertTrue("not settled in time", settled.await(10, TimeUnit.SECONDS));
        if (future.getIsRejected()) {
            throw new AssertionError(future.getException());
        }
    }

    /**
     * Checks the condition every 20 ms for up to 10 seconds, and fails with the given message if
     * the deadline passes first.
     */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void callConnectsStreamsMutesAndHangsUp() throws Exception {
        // The microphone delivers a 20 ms buffer per read, in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The sleep paces reads like real-time capture. An interrupt returns 0 bytes
                    // read so the reading thread can stop.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Each byte holds its own index truncated to a byte; for example, byte 300 holds
                // 300 mod 256 = 44.
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) i;
                }
                return sizeInBytes;
            }
        });
        // Synchronized because the shadow audio track may add to it from another thread while
        // waitUntil reads it on the test thread.
        List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(speaker);
        // Try-with-resources closes the server even when an assertion fails. The finally block
        // removes the listener, which is registered statically on ShadowAudioTrack and would
        // otherwise outlive the test.
        try (WebSocketMediaServer server = new WebSocketMediaServer()) {
            Context context = RuntimeEnvironment.getApplication();
            // 48 kHz stereo, used by both the microphone source and the speaker sink.
            AudioConfig audio = new AudioConfig(48000, 2);
            LocalMedia local = new LocalMedia(new AudioRecordSource2(context, audio), null);
            ImageViewSink agentVideo = new ImageViewSink(context);
            RemoteMedia remote = new RemoteMedia(new AudioTrackSink(audio), agentVideo);
            WebSocketMediaConnection call = new WebSocketMediaConnection(local, remote);

            await(call.open(server.getUrl(), "token-1", "user-1"));
            assertEquals(ConnectionState.Connected, call.getState());
            // The server keeps every access token presented on open; exactly one, the call's
            // token, is expected.
            assertEquals(Collections.singletonList("token-1"), server.getAccessTokens());

            // Microphone packets reach the server on the audio stream (id 1), the packets it
            // sends back are played on the speaker, and its video frame is shown.
            waitUntil("no audio at the server", () -> server.getMediaPackets(1) > 0);
            waitUntil("no remote audio played", () -> !played.isEmpty());
            waitUntil("no remote video", () -> agentVideo.getFramesProcessed() > 0);
            // Runs the tasks queued on Robolectric's main looper before the view's drawable is
            // read.
            ShadowLooper.idleMainLooper();
            assertNotNull(((ImageView) agentVideo.getView()).getDrawable());

            await(call.setLocalMuted(true, false));
            // The server records the mute as "streamId:mute"; here that is the audio stream, id 1.
            assertEquals(Collections.singletonList("1:mute"), server.getMuteRequests());
            assertTrue(call.getAudioStream().getInputMuted());

            assertTrue(call.close());
            // Closing only starts the shutdown, so the call's state and the server's list of
            // closed connections are polled instead of checked right away.
            waitUntil("not closed", () -> call.getState() == ConnectionState.Closed);
            waitUntil("server did not see the close", () -> server.getClosedConnections().contains(call.getId()));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void microphoneStopsWhenNeverStartedOrWhenItFails() throws Exception {
        // Released on the first read, which shows the started source really reached the microphone
        // before being stopped.
        CountDownLatch read = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                read.countDown();
                throw new IllegalStateException("microphone lost");
            }
        });
        AudioConfig audio = new AudioConfig(48000, 2);
        // A source that was never started must still stop with a resolved future, because await
        // fails on rejection.
        await(new AudioRecordSource2(RuntimeEnvironment.getApplication(), audio).stop());
        AudioRecordSource2 microphone = new AudioRecordSource2(RuntimeEnvironment.getApplication(), audio);
        // Every read throws. Start and stop must both still resolve even though the capture fails.
        await(microphone.start());
        assertTrue(read.await(10, TimeUnit.SECONDS));
        await(microphone.stop());
    }

    @Test
    public void callFailsWhenTheMediaServerCannotBeReached() throws Exception {
        // Binds an ephemeral loopback port and closes it at once, leaving a port number where
        // connections are expected to be refused.
        int port;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        WebSocketMediaConnection call = new WebSocketMediaConnection(new LocalMedia(null, null), new RemoteMedia(null, null));
        Future<Object> opened = call.open("ws://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/media", "token-2", "user-2");
        CountDownLatch settled = new CountDownLatch(1);
        // Waits by hand instead of calling await, because rejection is the expected outcome here,
        // and allows 15 seconds.
        opened.then(r -> settled.countDown(), e -> settled.countDown());
        assertTrue(settled.await(15, TimeUnit.SECONDS));
        assertTrue(opened.getIsRejected());
        waitUntil("not failed", () -> call.getState() == ConnectionState.Failed);
        assertEquals(ErrorCode.WebSocketMediaClientFailure, call.getError().getCode());
    }

    @Test
    public void relayReachesEveryListenerWhenOneRemovesItself() {
        // The assertion runs straight after posting, so each postMessage must finish delivering
        // before it returns.
        WebSocketReceiverRelay relay = new WebSocketReceiverRelay();
        List<String> heard = new ArrayList<String>();
        IAction1<WebSocketReceiveArgs> once = new IAction1<WebSocketReceiveArgs>() {
            public void invoke(WebSocketReceiveArgs args) {
                heard.add("once");
                // Removing itself during dispatch must not skip later listeners. The expected list
                // has "once" only for the first message, while the other two hear both messages.
                relay.getPort1().removeEventListener(this);
            }
        };
        relay.getPort1().addEventListener(once);
        relay.getPort1().addEventListener(args -> heard.add("second"));
        relay.getPort1().addEventListener(args -> heard.add("third"));
        relay.getPort2().postMessage(new WebSocketReceiveArgs(new byte[] { 1 }));
        relay.getPort2().postMessage(new WebSocketReceiveArgs(new byte[] { 2 }));
        assertEquals(java.util.Arrays.asList("once", "second", "third", "second", "third"), heard);
    }

    @Test
    public void packetsKeepTheirFieldsOnTheWire() {
        byte[] payload = { 1, 2, 3, 4, 5 };
        // Round trip: build the packet, take its bytes, parse them back. 4294967295 is 2^32 − 1,
        // beyond any signed int, so the timestamp has to survive as a long.
        WssMediaPacket video = (WssMediaPacket) WssPacket.parse(DataBuffer.fromBytes(new WssMediaPacket(payload, 7, 4294967295L, 1280, 720).getBuffer().toBytes()));
        assertEquals(WssPacketType.WssMediaPacket, video.getPacketType());
        assertEquals(7, video.getStreamId());
        assertEquals(4294967295L, video.getTimestamp());
        assertEquals(1280, video.getResolution().getWidth());
        assertEquals(720, video.getResolution().getHeight());
        assertTrue(java.util.Arrays.equals(payload, video.getPayload().toBytes()));
        // A packet built without width and height parses back with a null resolution, and its
        // payload is unchanged.
        WssMediaPacket audio = (WssMediaPacket) WssPacket.parse(DataBuffer.fromBytes(new WssMediaPacket(payload, 3, 20).getBuffer().toBytes()));
        assertEquals(null, audio.getResolution());
        assertTrue(java.util.Arrays.equals(payload, audio.getPayload().toBytes()));

        // Connection-state updates keep their connection ID and state through the same round trip.
        WssConnectionStateUpdate update = (WssConnectionStateUpdate) WssPacket.parse(DataBuffer.fromBytes(new WssConnectionStateUpdate("c-1", ConnectionState.Closed).getBuffer().toBytes()));
        assertEquals("c-1", update.getConnectionId());
        assertEquals(ConnectionState.Closed, update.getState());
    }
}
