package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;

/** The code goes out by SMS; the TAN typed is checked: three wrong ones (400 WRONG_CONFIRMATION_TOKEN) lead to the waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class IdentCodeTest {
    private StepsBackend server;

    @Before
    public void start() throws Exception {
        server = new StepsBackend();
        SdkConfig.extraParams = new HashMap<>(Map.of("js.signing.native.consentProtocol.confirmationToken.wrongOtpCode",
                "Wrong code, {count} attempts left"));
    }

    @After
    public void stop() {
        server.stop();
        SdkConfig.skipIntro = false;
        SdkConfig.isDebugLog = false;
        SdkConfig.isDemoMode = false;
        SdkConfig.extraParams = null;
    }

    @Test
    public void contactFormRequestsTheCodeByEmailAndTheCodeTypedOnTheCodeEntryScreenGoesOn() throws Exception {
        // The channel flags choose e-mail; in the self-capture flow with the eID route the
        // customer fills in the contact form (the phone field is checked while no call runs) and
        // requests the code, after the 2 s tap guard.
        server.stop();
        server = new StepsBackend(Map.of("hasPendingPoll", true, "isPreviewing", true, "reroutingEnabled", true));
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        ((EditText) activity.findViewById(ViewIds.phoneInput)).setText("+49 170 1234567");
        ((EditText) activity.findViewById(ViewIds.emailInput)).setText("anna@example.org");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.findViewById(ViewIds.requestCodeButton).performClick();
        EntryFlowTest.await(() -> !server.steps().outbox(StepsBackend.TOKEN).isEmpty());
        assertEquals("EMAIL", server.steps().outbox(StepsBackend.TOKEN).get(0).channel);
        assertEquals("anna@example.org", server.steps().outbox(StepsBackend.TOKEN).get(0).address);
        // The code sent opens the code-entry screen, where the code from the e-mail is typed.
        EntryFlowTest.await(() -> activity.findViewById(ViewIds.codeEntryLayout).getVisibility() == View.VISIBLE);
        EditText code = activity.findViewById(ViewIds.codeInput);
        code.setText(server.lastCode());
        activity.findViewById(ViewIds.confirmCodeButton).performClick();
        // The backend takes the code and the screen goes on to the agent's next step.
        EntryFlowTest.await(() -> code.getVisibility() == View.GONE);
        assertTrue(server.steps().identCodeConfirmed(StepsBackend.TOKEN));
    }

    @Test
    public void codeEntryScreenSendsTheSmsCodeAndTheThirdWrongTanLeadsToTheWaitingScreen() {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        SdkConfig.skipIntro = true;
        SdkConfig.isDebugLog = true;
        SdkConfig.isDemoMode = true;
        // The agent opens the code-entry screen for the number given: the field is empty and
        // submit stays disabled; "resend" sends the code by SMS.
        SdkConfig.stepTag = "+49 170 1234567";
        activity.showCodeEntry();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.codeEntryLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.contactFormView).getVisibility());
        EditText input = activity.findViewById(ViewIds.codeInput);
        activity.findViewById(ViewIds.resendCodeLayout).performClick();
        EntryFlowTest.await(() -> !server.steps().outbox(StepsBackend.TOKEN).isEmpty());
        assertEquals("+49 170 1234567", server.steps().outbox(StepsBackend.TOKEN).get(0).address);
        String code = server.lastCode();
        String wrong = code.equals("000000") ? "111111" : "000000";

        Button submit = activity.findViewById(ViewIds.confirmCodeButton);
        assertEquals("", input.getText().toString());
        assertFalse(submit.isEnabled());
        View progress = activity.findViewById(ViewIds.progressBar);
        progress.setVisibility(View.GONE);
        for (int attempt = 1; attempt <= 3; attempt++) {
            input.setText(wrong);
            assertTrue(submit.isEnabled());
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            submit.performClick();
            if (attempt < 3) {
                EntryFlowTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
                assertEquals("Wrong code, " + (3 - attempt) + " attempts left",
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }
        }
        EntryFlowTest.await(() -> progress.getVisibility() == View.VISIBLE);
        assertFalse(server.steps().identCodeConfirmed(StepsBackend.TOKEN));
        input.setText(code);
        submit.performClick();
        EntryFlowTest.await(() -> server.steps().identCodeConfirmed(StepsBackend.TOKEN));
    }
}
