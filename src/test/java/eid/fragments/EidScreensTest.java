package eid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import eidbackend.EidBackendStandIn;
import eidserver.EidServerStandIn;
import eidserver.PaosConversation;
import eidserver.TerminalCertificates;
import idcard.IdCardStandIn;
import nfc.card.StandInIsoDep;

import de.valvidex.R;
import de.valvidex.android.eid.EidState;
import de.valvidex.android.eid.eIDActivity;
import de.valvidex.android.eid.eIDSdk;
import de.valvidex.sdk.EntryFlowTest;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_LIVESWITCH;
import de.valvidex.sdk.steps.ShadowDeviceCamera;
import de.valvidex.sdk.steps.StepsBackend;
import de.valvidex.sdk.util.SdkStrings;
import utils.EidUtils;

/**
 * The eID screens as the program reaches them: a self-capture identification with the eID route,
 * its front side taken, the rerouting sheet's eID button; the run's result goes back to the video screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceCamera.class, StandInIsoDep.class})
public class EidScreensTest {
    private StepsBackend server;
    private Activities_VideoLiveStreamActivity_LIVESWITCH video;
    private eIDActivity activity;
    // eidServer and eidBackend stay null in tests that never start them, which is why stop checks
    // each one before closing it.
    private EidServerStandIn eidServer;
    private EidBackendStandIn eidBackend;
    // The eID server's handler reads this field each time a request arrives, so assigning it after
    // the server is constructed still takes effect.
    private PaosConversation conversation;
    private IdCardStandIn card;

    /** Opens the eID screens for an identification with these settings besides self-capture and the eID route. */
    private void openEid(Map<String, Object> more) throws Exception {
        // Map.of is immutable, so it is copied first; putAll then lets a test add entries or
        // override the three base flags.
        Map<String, Object> settings = new HashMap<>(Map.of("isPreviewing", true, "isLowLight", true, "reroutingEnabled", true));
        settings.putAll(more);
        server = new StepsBackend(settings);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, so ShadowDeviceCamera hands the capture a
        // back-camera frame.
        ShadowCamera.addCameraInfo(0, back);
        // The device has NFC and is online.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The active network is given internet capability, so the eID flow sees the device as
        // online.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        video = server.openActivity();
        // The camera animation starts the capture, and the idle lets the picture arrive before the
        // capture is confirmed.
        video.findViewById(ViewIds.cameraAnimation).performClick();
        ShadowLooper.idleMainLooper();
        video.findViewById(ViewIds.confirmCaptureButton).performClick();
        // The uploaded front side leads to the rerouting sheet.
        EntryFlowTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(ViewIds.nextButton) != null);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.nextButton).performClick();
        // The video screen starts the eID activity for a result, and resultToVideo later answers
        // that same intent.
        Intent eid = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(eIDActivity.class.getName(), eid.getComponent().getClassName());
        activity = Robolectric.buildActivity(eIDActivity.class, eid).setup().get();
        // runUntil lays the card only while the adapter is in reader mode, which needs an enabled
        // adapter.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
    }

    /** Document type ID card, then the setup screen's continue: the PIN screen. */
    private PinEntryFragment openPinEntry() {
        ((EidTypeFragment) shown(EidTypeFragment.class)).germanIdCardOption.performClick();
        // Fragment changes are committed on the main looper, so the looper is idled before the
        // next fragment is looked up.
        ShadowLooper.idleMainLooper();
        ((EidSetupFragment) shown(EidSetupFragment.class)).continueButton.performClick();
        ShadowLooper.idleMainLooper();
        return (PinEntryFragment) shown(PinEntryFragment.class);
    }

    /** The eID backend (which knows the identification's token), eID server and ID card; returns the backend's base URL. */
    private String startEidServices() throws Exception {
        // This pre-shared key is given to both the eID server and the eID backend for the session
        // "eid-session".
        byte[] psk = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        // The eID server tells the eService (the backend) when its run ended well.
        eidServer = new EidServerStandIn("eid-session", psk, request -> {
            String reply = conversation.apply(request);
            // When the reply is a StartPAOSResponse and the client result is OK, the server tells
            // the backend that the run finished, with "ID" as the document.
            if (reply.contains("StartPAOSResponse") && PaosConversation.OK.equals(conversation.getClientResult())) {
                eidBackend.eidServerRunDone("ID");
            }
            return reply;
        });
        // The backend's TC token points at the eID server's /paos path on localhost, at the port
        // the server is listening on.
        eidBackend = EidBackendStandIn.start("https://localhost:" + eidServer.getPort() + "/paos", "eid-session", psk);
        String eservice = eidBackend.baseUrl();
        // The terminal certificates take the eService URL without its last character and the
        // SHA-256 hash of the eID server's certificate.
        TerminalCertificates terminal = new TerminalCertificates(eservice.substring(0, eservice.length() - 1),
                new byte[][] {MessageDigest.getInstance("SHA-256").digest(eidServer.getCertificate())},
                new byte[] {0, 0, 0, 0, 0x03});
        conversation = new PaosConversation(terminal, null);
        // The card's PIN is "123456", the value the tests type as the right PIN. The card is given
        // the terminal's CVCA reference, with its bytes as ISO-8859-1 chars, and the CVCA public
        // key.
        card = new IdCardStandIn("123456", "500540", "1234567890",
                new String(terminal.getCvcaReference(), StandardCharsets.ISO_8859_1), terminal.getCvcaPublicKey());
        // StandInIsoDep.card is static, so the card set here is the one the IsoDep shadow talks to
        // when a tag is discovered.
        StandInIsoDep.card = card;
        eidBackend.addMobileToken(StepsBackend.TOKEN);
        // The tests pass this base URL as the identification's "language" setting, so openEid must
        // run after this method.
        return eservice;
    }

    /** The eID run's result, as the system hands it back to the video screen. */
    private void resultToVideo() {
        // The eID activity's own intent is the request the video screen sent, so the video screen
        // receives the result as the answer to it.
        shadowOf(video).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        if (eidServer != null) {
            eidServer.close();
        }
        if (eidBackend != null) {
            eidBackend.stop();
        }
        // The flag that the change-PIN link sets lives as long as the process.
        eIDSdk.setChangePinEID(false);
    }

    private Fragment shown(Class<?> type) {
        // Fragments are found by their simple class name as tag. The method returns null when the
        // fragment is absent or not yet added.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private static void typeDigits(String digits) {
        // The digit fields are static fields of PinEntryFragment. Digit i goes into field i, so
        // "12345" fills fields 1 to 5 and leaves the sixth untouched.
        EditText[] fields = {PinEntryFragment.pinDigit1, PinEntryFragment.pinDigit2, PinEntryFragment.pinDigit3,
                PinEntryFragment.pinDigit4, PinEntryFragment.pinDigit5, PinEntryFragment.pinDigit6};
        for (int i = 0; i < digits.length(); i++) {
            fields[i].setText(digits.substring(i, i + 1));
        }
    }

    /** Runs the clock until done; every 3 s the card is laid on the reader if the reader is on and layCard holds. */
    private void runUntil(BooleanSupplier done, BooleanSupplier layCard) throws InterruptedException {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[] {new Bundle(), new Bundle()}, 1L);
        // At most 5999 steps of 10 ms each on both the looper clock and the wall clock, so the
        // loop gives up after about 60 s.
        for (int i = 1; i < 6000 && !done.getAsBoolean(); i++) {
            // i % 300 == 20 holds at steps 20, 320, 620 and so on: first after 200 ms, then every
            // 3 s of clock time.
            if (i % 300 == 20 && shadowOf(adapter).isInReaderMode() && layCard.getAsBoolean()) {
                shadowOf(adapter).dispatchTagDiscovered(tag);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void wrongThenRightPinEndsOnTheVideoScreenWithEidComplete() throws Exception {
        // startEidServices runs first because its base URL has to be part of the identification's
        // settings.
        openEid(Map.of("language", startEidServices()));
        PinEntryFragment pin = openPinEntry();
        assertEquals("Enter your six-digit PIN", pin.titleText.getText().toString());
        // Without isPendingUpload, no change-PIN link.
        assertEquals(View.GONE, pin.changePinLink.getVisibility());

        typeDigits("111111");
        pin.continueButton.performClick();
        // The card is laid only while it has no session keys, so it is presented again after the
        // failed attempt.
        runUntil(() -> pin.errorText.getVisibility() == View.VISIBLE, () -> card.getSessionKeys() == null);
        // The wrong PIN "111111" produces the error that reports two attempts left.
        assertEquals(activity.getString(R.string.eid_wrong_pin_two_attempts_left), pin.errorText.getText().toString());
        typeDigits("123456");
        pin.continueButton.performClick();
        runUntil(activity::isFinishing, () -> card.getSessionKeys() == null);
        // These are the conversation's steps for the successful run after the wrong PIN.
        assertEquals(List.of("StartPAOS", "DIDAuthenticateResponse", "DIDAuthenticateResponse", "TransmitResponse"),
                conversation.getSteps());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(EidState.resultToken.startsWith("rt-"));

        // The video screen shows the eID complete title and stays open for the identification to
        // go on.
        resultToVideo();
        assertEquals(SdkStrings.getMessageOrDefault(video, "js.mobile.eid.complete.title", SdkStrings.eidCompleteTitle),
                ((TextView) video.findViewById(ViewIds.agentNameText4)).getText().toString());
        assertFalse(video.isFinishing());
    }

    @Test
    public void changePinLinkOfAPendingUploadLeadsToTheTransportPinAndTheNewPinScreens() throws Exception {
        // isPendingUpload is what makes the change-PIN link visible on the PIN screen.
        openEid(Map.of("isPendingUpload", true));
        PinEntryFragment pin = openPinEntry();
        assertEquals(View.VISIBLE, pin.changePinLink.getVisibility());
        pin.changePinLink.performClick();
        ShadowLooper.idleMainLooper();
        ((ChangePinFragment) shown(ChangePinFragment.class)).continueButton.performClick();
        ShadowLooper.idleMainLooper();
        // After the change-PIN screen's continue, the PIN screen comes back in transport-PIN mode.
        pin = (PinEntryFragment) shown(PinEntryFragment.class);

        // The sixth field is hidden, so the transport PIN has five digits and five of them enable
        // continue.
        assertEquals(View.GONE, PinEntryFragment.pinDigit6.getVisibility());
        typeDigits("12345");
        assertTrue(pin.continueButton.isEnabled());
        pin.continueButton.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The transport PIN is kept in EidState.pin, and the screen moves on to choosing the new
        // six-digit PIN, with the sixth field shown again.
        assertEquals("12345", EidState.pin);
        assertEquals(EidUtils.Screen.SCREEN_ENTER_NEW_6_DIGIT_PIN, EidState.currentScreen);
        assertEquals(View.VISIBLE, PinEntryFragment.pinDigit6.getVisibility());

        // Five digits on the new six-digit PIN screen leave continue off.
        typeDigits("65432");
        // The sixth field still holds nothing typed on this screen, so five digits leave continue
        // disabled.
        assertFalse(pin.continueButton.isEnabled());
        PinEntryFragment.pinDigit6.setText("1");
        assertTrue(pin.continueButton.isEnabled());
        assertEquals(activity.getString(R.string.eid_create_pin_title), pin.titleText.getText().toString());

        // A repeat that does not match leads back to the new PIN, with no loading layer left over.
        pin.continueButton.performClick();
        // The first entry is the new PIN "654321", and "111111" is the repeat, which does not
        // match it.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        typeDigits("111111");
        pin.continueButton.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(EidUtils.Screen.SCREEN_ENTER_NEW_6_DIGIT_PIN, EidState.currentScreen);
        assertEquals(View.GONE, pin.loadingLayout.getVisibility());
    }

    @Test
    public void incompletePinKeepsContinueFromGoingOn() throws Exception {
        openEid(Map.of());
        PinEntryFragment pin = openPinEntry();
        typeDigits("12345");
        assertFalse(pin.continueButton.isEnabled());
        // A press on the eye that the system cancels hides the digits again.
        pin.eyeIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pin.eyeIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertTrue(PinEntryFragment.pinDigit1.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Even a tap that reaches the button does not submit five digits.
        pin.continueButton.performClick();
        // Even after the clock runs, no PIN is stored, no loading layer is shown, and the screen
        // is still the personal six-digit PIN screen.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("", EidState.pin);
        assertEquals(View.GONE, pin.loadingLayout.getVisibility());
        assertEquals(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN, EidState.currentScreen);

        PinEntryFragment.pinDigit6.setText("6");
        assertTrue(pin.continueButton.isEnabled());
    }

    @Test
    public void sixDigitPinChangeFromItsScreenSetsTheNewPinOnTheCard() throws Exception {
        // isPendingUpload provides the change-PIN link, and the backend URL lets the change reach
        // the card.
        openEid(Map.of("isPendingUpload", true, "language", startEidServices()));
        // The six-digit PIN screen's link leads to the transport-PIN screen, whose link is "I have a six-digit PIN".
        PinEntryFragment pin = openPinEntry();
        // The first round leads to the transport-PIN screen. Its link then leads back to a
        // six-digit screen that asks for the current PIN and then the new PIN twice.
        for (int link = 0; link < 2; link++) {
            pin.changePinLink.performClick();
            ShadowLooper.idleMainLooper();
            ((ChangePinFragment) shown(ChangePinFragment.class)).continueButton.performClick();
            ShadowLooper.idleMainLooper();
            pin = (PinEntryFragment) shown(PinEntryFragment.class);
        }
        // The entries are the current PIN "123456", the new PIN "112233", and the same new PIN
        // again as its confirmation.
        for (String entry : new String[] {"123456", "112233", "112233"}) {
            typeDigits(entry);
            pin.continueButton.performClick();
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        }
        // The card is laid every 3 s until its PIN has changed to "112233".
        runUntil(() -> card.getPin().equals("112233"), () -> true);
        // The identification goes on with the new PIN: the card is laid again until the eID server's first request is answered.
        runUntil(activity::isFinishing, () -> conversation.getSteps().size() == 1);
        // The identification that follows with the new PIN ends with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelOnTheDocumentTypeScreenLeavesTheVideoScreenAsItWas() throws Exception {
        openEid(Map.of());
        TextView step = video.findViewById(ViewIds.agentNameText4);
        String before = step.getText().toString();
        ((ViewGroup) ((EidTypeFragment) shown(EidTypeFragment.class)).header).getChildAt(1).performClick();
        // Cancelling records the document-type cancellation code and finishes the activity with
        // RESULT_CANCELED.
        assertEquals("EID_USER_CANCELLATION_DOCUMENT_TYPE", EidState.errorCode);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        resultToVideo();
        assertFalse(video.isFinishing());
        // The canceled result leaves the video screen open and its step text unchanged.
        assertEquals(before, step.getText().toString());
    }

    @Test
    public void tcTokenNotServedEndsWithAConnectionError() throws Exception {
        pinEntryEndsWithAConnectionError(EidBackendStandIn.start("https://localhost:1/paos"));
    }

    @Test
    public void tcTokenWithoutServerAddressEndsWithAConnectionError() throws Exception {
        // The backend's TC token carries an empty server address.
        pinEntryEndsWithAConnectionError(EidBackendStandIn.start("", "eid-session", new byte[16]));
    }

    private void pinEntryEndsWithAConnectionError(EidBackendStandIn backend) throws Exception {
        // The backend is stored in the field so that stop shuts it down.
        eidBackend = backend;
        eidBackend.addMobileToken(StepsBackend.TOKEN);
        openEid(Map.of("language", eidBackend.baseUrl()));
        PinEntryFragment pin = openPinEntry();
        typeDigits("123456");
        pin.continueButton.performClick();
        // layCard never holds, so the card never reaches the reader and the run can end only
        // through its own error handling.
        runUntil(activity::isFinishing, () -> false);
        assertEquals("EID_CONNECTION_ERROR", EidState.errorCode);
        // The connection error leaves no result token behind.
        assertNull(EidState.resultToken);
    }
}
