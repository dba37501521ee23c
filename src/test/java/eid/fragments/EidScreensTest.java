package eid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Config;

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
import utils.EidUtils;
import api.Can;
import app.analytics.AnalyticsCallback;
import app.callbacks.PinError;
import service.PinSubmitter;
import session.AuthenticationApi;
import session.AuthenticationCallback;
import session.Pin;
import session.StartCallback;

@RunWith(RobolectricTestRunner.class)
public class EidScreensTest {
    private eIDActivity activity;

    @Before
    public void setUp() {
        EidState.reset();
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(eIDActivity.class).setup().get();
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
    }

    private Fragment shown(Class<?> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sdkInitializeOpensTheEidScreens() {
        EidState.pin = "123456";
        eIDSdk.getInstance().initialize(activity);
        assertEquals("", EidState.pin);
        assertEquals(eIDActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idCardChoiceLeadsThroughSetupToThePinScreen() {
        EidTypeFragment type = (EidTypeFragment) shown(EidTypeFragment.class);
        assertNotNull(type);
        assertEquals("German ID card", type.germanIdCardText.getText().toString());

        type.germanIdCardOption.performClick();
        idle();
        assertEquals("GERMAN", EidState.documentType);
        assertNull(shown(EidTypeFragment.class));
        EidSetupFragment setup = (EidSetupFragment) shown(EidSetupFragment.class);
        assertNotNull(setup);

        setup.continueButton.performClick();
        idle();
        PinEntryFragment pin = (PinEntryFragment) shown(PinEntryFragment.class);
        assertNotNull(pin);
        assertEquals(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN, EidState.currentScreen);
        assertEquals("Enter your six-digit PIN", pin.titleText.getText().toString());
        assertEquals(View.VISIBLE, PinEntryFragment.pinDigit6.getVisibility());
    }

    @Test
    public void showingTheDocumentTypeAgainReplacesTheScreen() {
        EidTypeFragment.showFragment(activity);
        idle();
        assertNotNull(shown(EidTypeFragment.class));
        assertTrue(shown(EidTypeFragment.class).isAdded());
    }

    private PinEntryFragment openPinEntry(EidUtils.Screen screen) {
        EidState.currentScreen = screen;
        activity.removeFragment(shown(EidTypeFragment.class));
        activity.showFragment(new PinEntryFragment());
        idle();
        return (PinEntryFragment) shown(PinEntryFragment.class);
    }

    private static void typeDigits(String digits) {
        EditText[] fields = {PinEntryFragment.pinDigit1, PinEntryFragment.pinDigit2, PinEntryFragment.pinDigit3,
                PinEntryFragment.pinDigit4, PinEntryFragment.pinDigit5, PinEntryFragment.pinDigit6};
        for (int i = 0; i < digits.length(); i++) {
            fields[i].setText(digits.substring(i, i + 1));
        }
    }

    @Test
    public void incompletePinKeepsContinueFromGoingOn() {
        PinEntryFragment pin = openPinEntry(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN);
        Button continueButton = pin.continueButton;
        typeDigits("12345");
        assertFalse(continueButton.isEnabled());

        // Even a tap that reaches the button does not submit five digits.
        continueButton.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("", EidState.pin);
        assertEquals(View.GONE, pin.loadingLayout.getVisibility());
        assertEquals(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN, EidState.currentScreen);

        PinEntryFragment.pinDigit6.setText("6");
        assertTrue(continueButton.isEnabled());
    }

    @Test
    public void transportPinLeadsToTheNewPinScreensWithFiveDigits() {
        PinEntryFragment pin = openPinEntry(EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN);
        assertEquals(View.GONE, PinEntryFragment.pinDigit6.getVisibility());
        typeDigits("12345");
        assertTrue(pin.continueButton.isEnabled());
        pin.continueButton.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("12345", EidState.pin);
        assertEquals(EidUtils.Screen.SCREEN_ENTER_NEW_6_DIGIT_PIN, EidState.currentScreen);
        assertEquals(View.VISIBLE, PinEntryFragment.pinDigit6.getVisibility());

        // Five digits on the new six-digit PIN screen leave continue off.
        typeDigits("65432");
        assertFalse(pin.continueButton.isEnabled());
        PinEntryFragment.pinDigit6.setText("1");
        assertTrue(pin.continueButton.isEnabled());
        assertEquals(activity.getString(R.string.eid_create_pin_title), pin.titleText.getText().toString());
    }

    /** The library session as the PIN screen sees it: started, then one answer per PIN. */
    private static final class LibrarySession implements AuthenticationApi {
        final java.util.List<String> pins = new java.util.ArrayList<>();
        String rightPin = "654321";

        @Override
        public void start(String mobileToken, StartCallback startCallback, AnalyticsCallback analytics) {
            startCallback.onStarted("IDENTIFICATION", new java.util.HashMap<>(), new String[0]);
        }

        @Override
        public void enterCan(Can can) {
        }

        @Override
        public void pinAuthentication(Pin pin, AuthenticationCallback callback) {
            StringBuilder digits = new StringBuilder();
            for (int d : pin.getDigits()) digits.append(d);
            pins.add(digits.toString());
            if (digits.toString().equals(rightPin)) {
                callback.onAuthenticationSuccess("rt-" + digits);
            } else {
                callback.onPinError(PinError.PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED);
            }
        }

        @Override
        public void stop() {
        }
    }

    @Test
    public void wrongPinShowsTheTriesLeftAndTheRightOneEndsWithTheResultToken() {
        LibrarySession library = new LibrarySession();
        java.util.function.Function<app.callbacks.AalConfig, AuthenticationApi> libraryFactory = PinSubmitter.sessionFactory;
        PinSubmitter.sessionFactory = config -> library;
        eIDSdk.setAuthadaProductionUrl("http://127.0.0.1:1/");
        PinEntryFragment pin = openPinEntry(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN);

        typeDigits("111111");
        pin.continueButton.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, pin.errorText.getVisibility());
        assertEquals(activity.getString(R.string.eid_wrong_pin_two_attempts_left), pin.errorText.getText().toString());
        assertEquals(View.VISIBLE, pin.contentLayout.getVisibility());

        typeDigits("654321");
        pin.continueButton.performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(java.util.Arrays.asList("111111", "654321"), library.pins);
        assertEquals("rt-654321", EidState.resultToken);
        assertTrue(activity.isFinishing());
        PinSubmitter.sessionFactory = libraryFactory;
    }

    @Test
    @Config(shadows = StandInIsoDep.class)
    public void sixDigitPinChangeFromItsScreenSetsTheNewPinOnTheCard() throws Exception {
        IdCardStandIn card = new IdCardStandIn("123456", "500540", "1234567890", "DETESTeID00005", null);
        StandInIsoDep.card = card;
        LibrarySession library = new LibrarySession();
        library.rightPin = "112233";
        java.util.function.Function<app.callbacks.AalConfig, AuthenticationApi> libraryFactory = PinSubmitter.sessionFactory;
        PinSubmitter.sessionFactory = config -> library;
        eIDSdk.setAuthadaProductionUrl("http://127.0.0.1:1/");
        try {
            // On the transport-PIN screen: "I have a six-digit PIN", then the change-PIN screen.
            openPinEntry(EidUtils.Screen.SCREEN_ENTER_5_DIGIT_PIN).changePinLink.performClick();
            idle();
            ((ChangePinFragment) shown(ChangePinFragment.class)).continueButton.performClick();
            idle();
            PinEntryFragment pin = (PinEntryFragment) shown(PinEntryFragment.class);
            for (String entry : new String[] {"123456", "112233", "112233"}) {
                typeDigits(entry);
                pin.continueButton.performClick();
                ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            }
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
            Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                    new Bundle[] {new Bundle(), new Bundle()}, 1L);
            for (int i = 1; i < 3000 && !activity.isFinishing(); i++) {
                if (i % 300 == 20 && card.getSessionKeys() == null && shadowOf(adapter).isInReaderMode()) {
                    shadowOf(adapter).dispatchTagDiscovered(tag);
                }
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertEquals("112233", card.getPin());
            // The identification goes on with the new PIN.
            assertEquals(List.of("112233"), library.pins);
            assertEquals("rt-112233", EidState.resultToken);
        } finally {
            PinSubmitter.sessionFactory = libraryFactory;
            eIDSdk.setChangePinEID(false);
        }
    }

    @Test
    public void cancelOnTheDocumentTypeScreenEndsWithItsReason() {
        EidTypeFragment type = (EidTypeFragment) shown(EidTypeFragment.class);
        View cancel = ((android.view.ViewGroup) type.header).getChildAt(1);
        cancel.performClick();
        assertEquals("EID_USER_CANCELLATION_DOCUMENT_TYPE", EidState.errorCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = StandInIsoDep.class)
    public void rightPinEndsWithTheBackendsResultToken() throws Exception {
        byte[] psk = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        EidBackendStandIn[] backend = new EidBackendStandIn[1];
        PaosConversation[] conversation = new PaosConversation[1];
        // The eID server tells the eService (the backend) when its run ended well.
        try (EidServerStandIn server = new EidServerStandIn("eid-session", psk, request -> {
            String reply = conversation[0].apply(request);
            if (reply.contains("StartPAOSResponse") && PaosConversation.OK.equals(conversation[0].getClientResult())) {
                backend[0].eidServerRunDone("ID");
            }
            return reply;
        })) {
            backend[0] = EidBackendStandIn.start("https://localhost:" + server.getPort() + "/paos", "eid-session", psk);
            String eservice = backend[0].baseUrl();
            TerminalCertificates terminal = new TerminalCertificates(eservice.substring(0, eservice.length() - 1),
                    new byte[][] {MessageDigest.getInstance("SHA-256").digest(server.getCertificate())},
                    new byte[] {0, 0, 0, 0, 0x03});
            conversation[0] = new PaosConversation(terminal, null);
            IdCardStandIn card = new IdCardStandIn("123456", "500540", "1234567890",
                    new String(terminal.getCvcaReference(), StandardCharsets.ISO_8859_1), terminal.getCvcaPublicKey());
            StandInIsoDep.card = card;
            backend[0].addMobileToken("mt-eid-1");
            eIDSdk.setAuthadaProductionUrl(eservice);
            EidState.requestData = "mt-eid-1";
            PinEntryFragment pin = openPinEntry(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN);

            typeDigits("123456");
            pin.continueButton.performClick();
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
            Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                    new Bundle[] {new Bundle(), new Bundle()}, 1L);
            for (int i = 1; i < 6000 && !activity.isFinishing(); i++) {
                // Once the eID server is reached, the card is laid on the reader, again every 3 s until PACE ran with it.
                if (i % 300 == 0 && card.getSessionKeys() == null && !conversation[0].getSteps().isEmpty()
                        && shadowOf(adapter).isInReaderMode()) {
                    shadowOf(adapter).dispatchTagDiscovered(tag);
                }
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertEquals(List.of("StartPAOS", "DIDAuthenticateResponse", "DIDAuthenticateResponse", "TransmitResponse"),
                    conversation[0].getSteps());
            assertNotNull(EidState.resultToken);
            assertTrue(EidState.resultToken.startsWith("rt-"));
            assertTrue(activity.isFinishing());
        } finally {
            if (backend[0] != null) {
                backend[0].stop();
            }
        }
    }


    @Test
    public void tcTokenNotServedEndsWithAConnectionError() throws Exception {
        EidBackendStandIn backend = EidBackendStandIn.start("https://localhost:1/paos");
        try {
            backend.addMobileToken("mt-eid-2");
            eIDSdk.setAuthadaProductionUrl(backend.baseUrl());
            EidState.requestData = "mt-eid-2";
            PinEntryFragment pin = openPinEntry(EidUtils.Screen.SCREEN_ENTER_PERSONAL_6_DIGIT_PIN);

            typeDigits("123456");
            pin.continueButton.performClick();
            for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertEquals("EID_CONNECTION_ERROR", EidState.errorCode);
            assertNull(EidState.resultToken);
        } finally {
            backend.stop();
        }
    }

}
