package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import base.CameraPreviewController;
import callbacks.ChatSendCallback;

/** A chat message sent to the agent reaches the backend, which keeps the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StepsBackend server;

    @Before
    public void start() throws Exception {
        server = new StepsBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void sentMessagesAreKeptInOrder() {
        List<String> events = new ArrayList<>();
        ChatSendCallback callback = new ChatSendCallback() {
            @Override public void onSendSuccess() { events.add("sent"); }
            @Override public void onSendFailure() { events.add("failed"); }
        };
        CameraPreviewController identService = new CameraPreviewController(RuntimeEnvironment.getApplication());
        identService.sendChatMessage("Hallo", callback);
        StepsBackend.await(() -> events.size() == 1);
        identService.sendChatMessage("Ich bin bereit", callback);
        StepsBackend.await(() -> events.size() == 2);

        assertEquals(List.of("sent", "sent"), events);
        assertEquals(List.of("Hallo", "Ich bin bereit"), server.steps().chat(StepsBackend.TOKEN));
    }
}
