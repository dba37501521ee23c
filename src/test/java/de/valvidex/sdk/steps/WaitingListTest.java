/*
 * These tests cover the waiting-list offer and the customised waiting screen, each against a
 * StepsBackend built with that test's settings. openNotifyPanel opens the video screen, waits
 * until the waiting poll shows the notify offer while no agent connection exists, and taps "Notify
 * me". The push and SMS tests then submit the panel and check three things: the backend's
 * registration string, the private "waiting" preferences, and the success banner. The third test
 * only checks the countdown that the customised waiting sheet starts from the identification's
 * maximum wait.
 */
package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.iid.FirebaseInstanceId;
import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.views.ExplanationView;

/** "Notify me" on the waiting list by push or SMS: stored in the prefs, registered by the backend, success panel shown; the customised waiting screen. */
@RunWith(RobolectricTestRunner.class)
public class WaitingListTest {
    private StepsBackend server;

    @After
    public void stop() {
        // Destroys every activity that was opened, closes the event socket and the backend, and
        // clears the API host property.
        server.stop();
    }

    /**
     * The identification's settings offer the waiting list: the waiting poll's answer shows the
     * offer (frameWidth left at its default, at once) while no agent has the call; the user taps
     * "Notify me".
     */
    private Activities_VideoLiveStreamActivity_LIVESWITCH openNotifyPanel(Map<String, Object> settings) throws Exception {
        // The settings become the identification's settings on the backend and decide whether the
        // waiting list is offered.
        server = new StepsBackend(settings);
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        View offer = ((ExplanationView) activity.findViewById(ViewIds.explanationView)).getNotifyViaPushView();
        // The offer appears only after the waiting poll answers, so the test waits for it instead
        // of expecting it at once.
        EntryFlowTest.await(() -> offer.getVisibility() == View.VISIBLE);
        // Zero event connections shows that the offer came from the waiting poll and not from an
        // agent taking the call.
        assertEquals(0, server.backend.eventConnections(StepsBackend.TOKEN));
        activity.findViewById(ViewIds.notifyButton).performClick();
        return activity;
    }

    @Test
    public void pushRegistrationIsStoredConfirmedAndShowsTheSuccessPanel() throws Exception {
        // This test uses the push variant of the panel; the SMS test below switches channels
        // through its settings.
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = openNotifyPanel(Map.of("isBackSide", true, "redirectUrl", "https://example.org/notify"));
        ExplanationView.NotifyViaPushView panel = ((ExplanationView) activity.findViewById(ViewIds.explanationView)).getNotifyViaPushView();
        ((ViewGroup) panel.getChildAt(2)).getChildAt(0).performClick();

        // The success banner is the bottom-sheet banner screen, which becomes visible once the
        // backend confirms the registration.
        View success = activity.findViewById(ViewIds.bottomSheet_bannerScreen);
        EntryFlowTest.await(() -> success.getVisibility() == View.VISIBLE);
        // The backend records the channel and target as one string; for push it is "PUSH:"
        // followed by the Firebase instance token.
        assertEquals("PUSH:" + FirebaseInstanceId.getInstance().getToken(), server.steps().waitingRegistration(StepsBackend.TOKEN));
        // The registration is also kept on the device in the private "waiting" preferences, as a
        // flag plus the identification token.
        SharedPreferences waiting = activity.getSharedPreferences("waiting", Context.MODE_PRIVATE);
        assertTrue(waiting.getBoolean("receiveWaiting", false));
        assertEquals(StepsBackend.TOKEN, waiting.getString("receiveToken", null));

        // back to the start: the identification ends with result 13
        activity.findViewById(ViewIds.button_bannerScreen).performClick();
        // The banner's button ends the identification with result 13 and finishes the screen at
        // once.
        assertEquals(13, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsRegistrationSendsTheTypedNumberAndShowsTheSuccessPanel() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = openNotifyPanel(Map.of("isBackSide", true, "currentStepName", "SMS"));
        ExplanationView.NotifyViaPushView panel = ((ExplanationView) activity.findViewById(ViewIds.explanationView)).getNotifyViaPushView();
        // The typed number reaches the backend unchanged, producing "SMS:+49 151 7654321".
        panel.getWaitScreenEditText().setText("+49 151 7654321");
        ((ViewGroup) panel.getChildAt(2)).getChildAt(0).performClick();

        View success = activity.findViewById(ViewIds.bottomSheet_bannerScreen);
        EntryFlowTest.await(() -> success.getVisibility() == View.VISIBLE);
        assertEquals("SMS:+49 151 7654321", server.steps().waitingRegistration(StepsBackend.TOKEN));
        SharedPreferences waiting = activity.getSharedPreferences("waiting", Context.MODE_PRIVATE);
        assertTrue(waiting.getBoolean("receiveWaiting", false));
        assertEquals(StepsBackend.TOKEN, waiting.getString("receiveToken", null));
    }

    @Test
    public void customisedWaitingScreenOpensItsSheetCountingDownFromTheMaximumWait() throws Exception {
        // 90000 ms is 90 seconds, which shows as 1:30.
        server = new StepsBackend(Map.of("customWaitingScreen", true, "maxRecordingMs", 90000));
        server.openActivity();
        // The customised waiting sheet is already showing once openActivity returns.
        Dialog sheet = StepsBackend.shownDialog();
        // the countdown runs from the identification's 90 s (first tick: ": 1:2x"/": 1:30")
        String countdown = ((TextView) sheet.findViewById(ViewIds.countdownTextId)).getText().toString();
        // Only the ": 1:" prefix is checked, because the first tick can already read below 1:30.
        assertTrue(countdown, countdown.startsWith(": 1:"));
    }
}
