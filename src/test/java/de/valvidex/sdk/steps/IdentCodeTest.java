package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.http.ApiError;
import base.CameraPreviewController;
import callbacks.ConfirmationCodeCallback;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.models.Models_MobileNumber;
import network.ApiService;
import network.HttpClient;

/** The ident code goes out by SMS; the TAN entered is checked: a wrong one gets 400 WRONG_CONFIRMATION_TOKEN. */
@RunWith(RobolectricTestRunner.class)
public class IdentCodeTest {
    private StepsBackend server;
    private final List<String> events = new ArrayList<>();

    private final ConfirmationCodeCallback tanCallback = new ConfirmationCodeCallback() {
        @Override public void onSuccess() { events.add("ok"); }
        @Override public void onError(ApiError apiError, String errorMessage, String error, int statusCode) { events.add(statusCode + " " + error); }
        @Override public void init() { }
    };

    @Before
    public void start() throws Exception {
        server = new StepsBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void smsCodeIsSentAndOnlyTheRightTanPasses() throws Exception {
        ApiService api = HttpClient.getInstance().createService(SdkConfig.server.getApiHost(StepsBackend.TOKEN), RuntimeEnvironment.getApplication());
        assertTrue(api.sendSmsCode(new Models_MobileNumber("+49 170 1234567"), IDnowSDK.getCompanyId(), StepsBackend.TOKEN).execute().isSuccessful());
        assertEquals("+49 170 1234567", server.steps().outbox(StepsBackend.TOKEN).get(0).address);
        String code = server.lastCode();

        CameraPreviewController identService = new CameraPreviewController(RuntimeEnvironment.getApplication());
        identService.submitTan(code.equals("000000") ? "111111" : "000000", tanCallback);
        StepsBackend.await(() -> events.size() == 1);
        identService.submitTan(code, tanCallback);
        StepsBackend.await(() -> events.size() == 2);

        assertEquals(List.of("400 WRONG_CONFIRMATION_TOKEN", "ok"), events);
        assertTrue(server.steps().identCodeConfirmed(StepsBackend.TOKEN));
    }
}
