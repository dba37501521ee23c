package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ClickableSpan;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.http.ApiError;
import base.CameraPreviewController;
import callbacks.ApprovalPhrasesCallback;
import callbacks.ConfirmationCodeCallback;
import callbacks.ResultCallback;
import callbacks.SmsConfirmationCallback;
import callbacks.UploadCallback;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.models.Models_EmptyJson;
import de.valvidex.sdk.util.CaptureTypes.CaptureStep;
import de.valvidex.sdk.util.SessionHandler;
import network.HttpClient;
import okhttp3.ResponseBody;

/** E-signing: transaction, approval phrases with the contract PDF, signature, SMS confirmation, completion. */
@RunWith(RobolectricTestRunner.class)
public class ESigningTest {
    private StepsBackend server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = new StepsBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void contractIsSignedConfirmedBySmsAndCompleted() throws Exception {
        CameraPreviewController identService = new CameraPreviewController(RuntimeEnvironment.getApplication());
        ResultCallback completion = new ResultCallback() {
            @Override public void onSuccess() { events.add("completed"); }
            @Override public void onFailure() { events.add("not completed"); }
        };
        identService.confirmCompletion(null, completion);
        StepsBackend.await(() -> events.size() == 1);

        assertTrue(HttpClient.getInstance().createService(SdkConfig.server.getApiHost(StepsBackend.TOKEN), RuntimeEnvironment.getApplication())
                .sendTransactionRequest(new Models_EmptyJson(), IDnowSDK.getCompanyId(), StepsBackend.TOKEN, null).execute().isSuccessful());
        identService.start(() -> events.add("approved"));
        identService.loadApprovalPhrases(new ApprovalPhrasesCallback() {
            @Override public void onPhrasesReady() { }
            @Override public void resetPhrases() { }
            @Override public void onContractDownloaded(ResponseBody body) throws java.io.IOException {
                events.add(new String(body.bytes(), StandardCharsets.ISO_8859_1).substring(0, 8));
            }
            @Override public ClickableSpan createLinkSpan(String link) { return null; }
            @Override public void onPhrasesLoaded() { events.add("phrases " + SdkConfig.approvalPhrases.length); }
            @Override public void addPhrase(SpannableString text) { }
        });
        StepsBackend.await(() -> events.size() == 4);
        identService.sendApproval("offer", null);
        identService.upload(null, null, new byte[] {(byte) 0xFF, (byte) 0xD8, 9}, CaptureStep.agent, new UploadCallback() {
            @Override public void onFailure(boolean fromInteraction) { events.add("signature failed"); }
            @Override public void onStepCompleted(CaptureStep step) { events.add("signature"); }
            @Override public void onDismissDialog() { }
            @Override public void onFrontSideUploaded() { }
            @Override public void onRetry() { }
            @Override public void onShowOptions() { }
        });
        StepsBackend.await(() -> events.size() == 5);
        identService.requestSmsConfirmation(IDnowSDK.getCompanyId(), StepsBackend.TOKEN, null, new SmsConfirmationCallback() {
            @Override public void onConfirmed() { }
            @Override public void onSmsSent(SessionHandler handler) { events.add("sms"); }
        });
        StepsBackend.await(() -> events.size() == 6);
        identService.submitSignature(server.lastCode(), new ConfirmationCodeCallback() {
            @Override public void onSuccess() { events.add("confirmed"); }
            @Override public void onError(ApiError apiError, String errorMessage, String error, int statusCode) { events.add(error); }
            @Override public void init() { }
        });
        StepsBackend.await(() -> events.size() == 7);
        identService.confirmCompletion(null, completion);
        StepsBackend.await(() -> events.size() == 8);

        assertEquals(List.of("not completed", "approved", "%PDF-1.4", "phrases 2", "signature", "sms", "confirmed", "completed"), events);
        assertTrue(server.steps().signingCompleted(StepsBackend.TOKEN));
    }
}
