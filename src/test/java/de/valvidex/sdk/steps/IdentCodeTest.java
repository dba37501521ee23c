package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;

/** The ident code requested in the contact form goes out by e-mail; the TAN typed on the code-entry screen is checked by the backend. */
@RunWith(RobolectricTestRunner.class)
public class IdentCodeTest {
    private StepsBackend server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The channel flags choose e-mail: the customer fills in the contact form (the phone field is
     * checked while no call runs) and requests the code, after the 2 s tap guard.
     */
    private Activities_VideoLiveStreamActivity_LIVESWITCH requestCodeByEmail(Map<String, Object> settings) throws Exception {
        server = new StepsBackend(settings);
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        ((EditText) activity.findViewById(ViewIds.phoneInput)).setText("+49 170 1234567");
        ((EditText) activity.findViewById(ViewIds.emailInput)).setText("anna@example.org");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.findViewById(ViewIds.requestCodeButton).performClick();
        EntryFlowTest.await(() -> !server.steps().outbox(StepsBackend.TOKEN).isEmpty());
        assertEquals("EMAIL", server.steps().outbox(StepsBackend.TOKEN).get(0).channel);
        assertEquals("anna@example.org", server.steps().outbox(StepsBackend.TOKEN).get(0).address);
        return activity;
    }

    @Test
    public void contactFormRequestsTheCodeByEmailAndTheCodeTypedOnTheCodeEntryScreenGoesOn() throws Exception {
        // In the self-capture flow with the eID route, the code sent opens the code-entry screen,
        // where the code from the e-mail is typed.
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = requestCodeByEmail(Map.of("hasPendingPoll", true, "isPreviewing", true, "reroutingEnabled", true));
        EntryFlowTest.await(() -> activity.findViewById(ViewIds.codeEntryLayout).getVisibility() == View.VISIBLE);
        EditText code = activity.findViewById(ViewIds.codeInput);
        code.setText(server.lastCode());
        activity.findViewById(ViewIds.confirmCodeButton).performClick();
        // The backend takes the code and the screen goes on to the agent's next step.
        EntryFlowTest.await(() -> code.getVisibility() == View.GONE);
        assertTrue(server.steps().identCodeConfirmed(StepsBackend.TOKEN));
    }

    @Test
    public void agentOpensTheCodeEntryScreenDuringTheCallWhereAWrongCodeShowsTheErrorAndTheRightOneIsTaken() throws Exception {
        // A plain call: the code requested while waiting is asked for by the agent; the code-entry
        // screen opens with the field empty and submit disabled.
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = requestCodeByEmail(Map.of("hasPendingPoll", true));
        server.joinCall();
        server.agentSends("{\"type\":\"codeEntry\"}");
        EntryFlowTest.await(() -> activity.findViewById(ViewIds.codeEntryLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(ViewIds.contactFormView).getVisibility());
        EditText input = activity.findViewById(ViewIds.codeInput);
        Button submit = activity.findViewById(ViewIds.confirmCodeButton);
        assertEquals("", input.getText().toString());
        assertFalse(submit.isEnabled());

        // A wrong code (400 WRONG_CONFIRMATION_TOKEN) shows the error dialog; wrong codes are
        // counted only in the demo mode, which no identification sets.
        String code = server.lastCode();
        input.setText(code.equals("000000") ? "111111" : "000000");
        submit.performClick();
        EntryFlowTest.await(() -> StepsBackend.shownDialog() != null);
        String message = ((TextView) StepsBackend.shownDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("WRONG_CONFIRMATION_TOKEN"));
        assertFalse(server.steps().identCodeConfirmed(StepsBackend.TOKEN));

        // The right code is taken: the completion shows until the agent finishes the identification.
        input.setText(code);
        submit.performClick();
        EntryFlowTest.await(() -> activity.findViewById(ViewIds.completeIdentificationView).isShown());
        assertTrue(server.steps().identCodeConfirmed(StepsBackend.TOKEN));
        server.agentSends("{\"type\":\"finish\",\"resultCode\":2}");
        EntryFlowTest.await(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
    }
}
