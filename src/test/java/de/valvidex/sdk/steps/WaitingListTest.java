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
import callbacks.SessionManager;
import de.valvidex.sdk.IDnowSDK;

/** "Notify me" on the waiting list: by SMS, then by push; the backend confirms the registration. */
@RunWith(RobolectricTestRunner.class)
public class WaitingListTest {
    private StepsBackend server;

    @Before
    public void start() throws Exception {
        server = new StepsBackend();
    }

    @After
    public void stop() {
        server.stop();
        IDnowSDK.setFirebaseToken(null);
    }

    @Test
    public void smsAndPushRegistrationsAreConfirmed() {
        List<String> events = new ArrayList<>();
        CameraPreviewController identService = new CameraPreviewController(RuntimeEnvironment.getApplication());
        identService.sendWaitingSms(IDnowSDK.getCompanyId(), StepsBackend.TOKEN, "+49 170 7654321", null, new SessionManager() {
            @Override public void onFallbackToSms(String companyId, String token) { }
            @Override public void onConfirmed() { events.add("sms"); }
        });
        StepsBackend.await(() -> events.size() == 1);
        identService.registerWaiting(IDnowSDK.getCompanyId(), StepsBackend.TOKEN, null, null);
        StepsBackend.await(() -> server.steps().waitingRegistration(StepsBackend.TOKEN) != null);
        assertEquals("SMS:+49 170 7654321", server.steps().waitingRegistration(StepsBackend.TOKEN));

        IDnowSDK.setFirebaseToken("push-token-1");
        identService.registerWaitingNotification(IDnowSDK.getCompanyId(), StepsBackend.TOKEN, null);
        StepsBackend.await(() -> server.steps().waitingRegistration(StepsBackend.TOKEN) == null);
        identService.registerWaiting(IDnowSDK.getCompanyId(), StepsBackend.TOKEN, null, null);
        StepsBackend.await(() -> server.steps().waitingRegistration(StepsBackend.TOKEN) != null);
        assertEquals("PUSH:push-token-1", server.steps().waitingRegistration(StepsBackend.TOKEN));
    }
}
