/*
 * Joins a call and checks the chat in both directions. A message from the agent is added to the
 * list and counted in an unread badge while the chat is closed, and opening the chat clears the
 * count. A typed message sent with the send button reaches the backend and is added to the list
 * after the received one.
 */
package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.models.Models_ChatMessage;

/** Chat with the agent: a sent message reaches the backend and is listed; a received one is listed and counted while the chat is closed. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StepsBackend server;

    @Before
    public void start() throws Exception {
        // A fresh backend for each test, stopped after it.
        server = new StepsBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void sentMessageIsListedAndKeptReceivedOneIsCounted() {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        server.joinCall();
        ListView list = activity.findViewById(ViewIds.chatMessageList);
        TextView unread = activity.findViewById(ViewIds.unreadCountText);

        server.agentSends("{\"type\":\"chat\",\"text\":\"Bitte Ausweis zeigen\",\"name\":\"Agent\"}");
        // Agent messages arrive asynchronously; the test waits until the badge shows 1.
        EntryFlowTest.await(() -> "1".equals(unread.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.unreadBadgeLayout).getVisibility());
        // The received message is the first item of the list adapter even though the chat is still
        // closed.
        assertEquals("Bitte Ausweis zeigen", ((Models_ChatMessage) list.getAdapter().getItem(0)).getText());

        activity.findViewById(ViewIds.chatIconFrame).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.chatLayout).getVisibility());
        // Opening the chat clears the count to an empty string, not to 0.
        assertEquals("", unread.getText().toString());

        ((EditText) activity.findViewById(ViewIds.chatInput)).setText("Hallo");
        activity.findViewById(ViewIds.sendButton).performClick();
        // The test waits for the second item before it checks the backend, so the send has been
        // handled.
        EntryFlowTest.await(() -> list.getAdapter().getCount() == 2);
        // The backend holds only what the user sent for the token, not the agent's message.
        assertEquals(List.of("Hallo"), server.steps().chat(StepsBackend.TOKEN));
        assertEquals("Hallo", ((Models_ChatMessage) list.getAdapter().getItem(1)).getText());
    }
}
