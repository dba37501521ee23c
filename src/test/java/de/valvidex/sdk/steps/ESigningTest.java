package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import callbacks.ResultCallback;
import callbacks.SmsConfirmationCallback;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_PDFViewer;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.util.SessionHandler;

/** E-signing: transaction, approval phrases linking the downloaded contract PDF, signature, SMS code, completion. */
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
    public void contractIsShownSignedConfirmedBySmsAndCompleted() throws Exception {
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = StepsBackend.openActivity();
        activity.requestTransactionStatus();
        ViewGroup overlay = activity.findViewById(ViewIds.eSignatureOverlay);
        List<TextView> phrases = new ArrayList<>();
        StepsBackend.await(() -> linkLabels(overlay, phrases).size() == 2);
        assertEquals("I have read the Signature Contract and agree to it.", phrases.get(0).getText().toString());
        assertEquals("I want to sign electronically.", phrases.get(1).getText().toString());
        byte[] contract = Files.readAllBytes(new File(SdkConfig.customerRef).toPath());
        assertEquals("%PDF-1.4", new String(contract, 0, 8, StandardCharsets.ISO_8859_1));

        Spanned text = (Spanned) phrases.get(0).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(phrases.get(0));
        assertEquals(Activities_PDFViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        CameraPreviewController identService = new CameraPreviewController(RuntimeEnvironment.getApplication());
        identService.sendApproval("offer", null);
        activity.onUpload(new byte[] {(byte) 0xFF, (byte) 0xD8, 9}, "image/jpeg");
        StepsBackend.await(() -> server.steps().image(StepsBackend.TOKEN, "agent") != null);
        identService.requestSmsConfirmation(IDnowSDK.getCompanyId(), StepsBackend.TOKEN, null, new SmsConfirmationCallback() {
            @Override public void onConfirmed() { }
            @Override public void onSmsSent(SessionHandler handler) { events.add("sms"); }
        });
        StepsBackend.await(() -> events.size() == 1);
        identService.submitTan(server.lastCode(), new ConfirmationCodeCallback() {
            @Override public void onSuccess() { events.add("confirmed"); }
            @Override public void onError(ApiError apiError, String errorMessage, String error, int statusCode) { events.add(error); }
            @Override public void init() { }
        });
        StepsBackend.await(() -> events.size() == 2);
        identService.confirmCompletion(null, new ResultCallback() {
            @Override public void onSuccess() { events.add("completed"); }
            @Override public void onFailure() { events.add("not completed"); }
        });
        StepsBackend.await(() -> events.size() == 3);

        assertEquals(List.of("sms", "confirmed", "completed"), events);
        assertTrue(server.steps().signingCompleted(StepsBackend.TOKEN));
    }

    private static List<TextView> linkLabels(View view, List<TextView> found) {
        found.clear();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        if (view.getId() == ViewIds.linkLabel) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
