package de.valvidex.sdk.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_PDFViewer;
import de.valvidex.sdk.Activities.Activities_ResultActivity;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.util.SdkStrings;
import de.valvidex.sdk.views.ESignatureOverlayView;

/** E-signing: transaction and consent, approval phrases linking the downloaded contract PDF, drawn signature, SMS code typed on the code-entry screen, result 2. */
@RunWith(RobolectricTestRunner.class)
public class ESigningTest {
    /**
     * Created before each test and stopped after it, so no activity, connection or identification
     * carries over between tests.
     */
    private StepsBackend server;

    @Before
    public void start() throws Exception {
        // Native e-signing while the liveness runs: the screen requests the signing transaction itself.
        server = new StepsBackend(Map.of("skipIntro", true, "isDebugLog", true, "isLivenessRunning", true));
    }

    @After
    public void stop() {
        server.stop();
        // These SdkConfig fields are static and outlive the test, so without this reset a value
        // set in one test would be seen by the next.
        SdkConfig.isRestarting = SdkConfig.idValid = SdkConfig.ageVerified = false;
    }

    @Test
    public void contractIsShownSignedAndTheSmsCodeOnTheCodeEntryScreenEndsWithSuccess() throws Exception {
        // openActivity allows every permission prompt, so the overlay comes up as it does for a
        // consenting user.
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        ESignatureOverlayView overlay = activity.findViewById(ViewIds.eSignatureOverlay);
        List<TextView> phrases = new ArrayList<>();
        // linkLabels clears and refills the same list on each poll, so once the wait ends, phrases
        // holds exactly the two labels in view order.
        EntryFlowTest.await(() -> linkLabels(overlay, phrases).size() == 2);
        assertEquals("I have read the Signature Contract and agree to it.", phrases.get(0).getText().toString());
        assertEquals("I want to sign electronically.", phrases.get(1).getText().toString());
        // The contract is read from the path held in SdkConfig.customerRef. Its first eight bytes,
        // decoded as ISO-8859-1 so that each byte becomes one char, must be the PDF header.
        byte[] contract = Files.readAllBytes(new File(SdkConfig.customerRef).toPath());
        assertEquals("%PDF-1.4", new String(contract, 0, 8, StandardCharsets.ISO_8859_1));

        Spanned text = (Spanned) phrases.get(0).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Only the first phrase carries a clickable span, and it is the one that opens the
        // contract.
        assertEquals(1, links.length);
        links[0].onClick(phrases.get(0));
        // The span's click starts the PDF viewer instead of changing the overlay.
        assertEquals(Activities_PDFViewer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The user signs on the pad, checks each approval phrase, then signs the contract.
        View pad = overlay.getSignContractView().getDrawingViewPlaceholder().getChildAt(0);
        // One stroke on the drawing pad: down at (5,5) at 0 ms, a move to (40,20) at 50 ms, and up
        // at (80,10) at 90 ms. The pad is the placeholder's first child.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 40, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 80, 10, 0));
        Button sign = overlay.getButtonNext();
        for (TextView phrase : phrases) {
            // Sign must stay disabled before the first phrase is checked and again before the
            // second, so it is enabled only with the signature and both phrases.
            assertFalse(sign.isEnabled());
            View row = phrase;
            // The label itself has no click listener, so the loop climbs to the nearest ancestor
            // that has one, which is the row that toggles the consent.
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
        }
        assertTrue(sign.isEnabled());
        sign.performClick();
        // The signature is stored on the backend as the image "agent", and the wait polls until it
        // arrives.
        EntryFlowTest.await(() -> server.steps().image(StepsBackend.TOKEN, "agent") != null);
        byte[] signature = server.steps().image(StepsBackend.TOKEN, "agent");
        // JPEG data starts with the bytes FF D8, so 0xD8 at index 1 shows that the signature was
        // uploaded as a JPEG.
        assertEquals(0xD8, signature[1] & 0xFF);

        // With the consent given and the signature there, the signing code comes by SMS; the user
        // types it on the code-entry screen.
        EntryFlowTest.await(() -> !server.steps().outbox(StepsBackend.TOKEN).isEmpty());
        // The codeEntry event can only arrive after joinCall, because agent events travel over the
        // event connection that joinCall waits for.
        server.joinCall();
        server.agentSends("{\"type\":\"codeEntry\"}");
        // The agent's event opens the code-entry screen, and the code is typed only once that
        // screen is visible.
        EntryFlowTest.await(() -> activity.findViewById(ViewIds.codeEntryLayout).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(ViewIds.codeInput)).setText(server.lastCode());
        // lastCode takes the newest outbox entry, which here is the SMS signing code.
        activity.findViewById(ViewIds.confirmCodeButton).performClick();
        // The e-signing success shows for two seconds, then the identification ends.
        EntryFlowTest.await(() -> {
            // Each poll advances the main looper's clock by one second, so the two-second success
            // display runs out within a few polls.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return activity.isFinishing();
        });
        // The video screen finishes with result code 2 and starts the result screen, which reports
        // success.
        assertEquals(2, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activities_ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("identification_successful", false));
    }

    /** The overlay's Cancel asks whether to leave the identification. */
    @Test
    public void cancelOnTheSignatureOverlayShowsTheAbortDialog() {
        // The same flow as the main test, but stopped as soon as the overlay is ready, before any
        // signing step.
        Activities_VideoLiveStreamActivity_LIVESWITCH activity = server.openActivity();
        ESignatureOverlayView overlay = activity.findViewById(ViewIds.eSignatureOverlay);
        EntryFlowTest.await(() -> linkLabels(overlay, new ArrayList<>()).size() == 2);
        // Cancel is taken as the first child of the container that also holds the sign button.
        Button cancel = (Button) ((ViewGroup) overlay.getButtonNext().getParent()).getChildAt(0);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        // The abort question is shown as an AppCompat alert, so its title is read from AppCompat's
        // alertTitle view.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        // The expected title is the server-provided message for this key, or the SDK's default
        // string when there is none.
        assertEquals(SdkStrings.getMessageOrDefault(activity, "js.mobile.videoident.abort.title", SdkStrings.abortFeedbackTitleId),
                title.getText().toString());
    }

    /**
     * The list is cleared first, so repeated calls during polling never accumulate duplicate
     * labels.
     */
    private static List<TextView> linkLabels(View view, List<TextView> found) {
        found.clear();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        // A matching view is collected without searching its children, so a link label inside
        // another link label would be missed.
        if (view.getId() == ViewIds.linkLabel) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
