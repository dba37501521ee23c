/*
 * Puts an IdCardStandIn on a Robolectric activity's NFC reader and builds the app-side PIN
 * authentication settings and PaceExecutor the way an eID session does. The constructor wires the
 * card into StandInIsoDep, enables NFC, turns on reader mode and dispatches a mock tag. It then
 * builds a PinAuthContext whose callbacks are dynamic proxies. These proxies log every call into
 * events and answer password requests from pins or the fixed CAN. Tests push PINs onto pins before
 * running PACE and read events afterwards.
 */
package pace;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import app.auth.asn1.PasswordType;
import app.card.CallbackDispatcher;
import app.card.CanHandler;
import app.card.CardEventPresenter;
import app.card2.CardRunnable;
import app.cardaccess.CardAccess;
import app.pace.DefaultPaceHandlerFactory;
import app.pace3.PaceConfigBuilder;
import app.pace3.PinAuthContext;
import card.apdu.CardProvider;
import common.CertificateDescription;
import eid.client.StoppableProcess;
import eid.client2.CardStatusCallback;
import eid.client2.ExtendedCertificateListener;
import eid.client2.ExtendedStatusListener;
import eid.client2.WorkflowListener;
import idcard.IdCardStandIn;
import input.CanEntry;
import input.PasswordEntry;
import nfc.card.CardConnectionChecker;
import nfc.card.NfcCardProvider;
import nfc.card.StandInIsoDep;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the stand-in card on the NFC reader of an activity, and the app's side of the card
 * flow as the eID session joins it, with a user who answers PIN and CAN requests from a list.
 */
class CardSession {
    static final String PIN = "123456";
    static final String CAN = "500540";
    static final String CVCA = "DETESTeID00005";

    final IdCardStandIn card;
    /**
     * Each PIN request takes one entry from the front. A request that finds the deque empty throws
     * NoSuchElementException from remove.
     */
    final Deque<String> pins = new ArrayDeque<>();
    /**
     * Callback method names in the order they were called, with extra detail for
     * onCertificateWithLimit.
     */
    final List<String> events = new ArrayList<>();
    final CardProvider provider;
    final PinAuthContext settings;

    CardSession(ECPublicKeyParameters cvcaKey) throws Exception {
        card = new IdCardStandIn(PIN, CAN, "1234567890", CVCA, cvcaKey);
        // Has to happen before the tag is dispatched, so the shadow already holds this card when
        // the provider first transceives.
        StandInIsoDep.card = card;
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the NFC system feature reported, getDefaultAdapter can return an adapter for the
        // activity.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);
        provider = new DefaultPaceHandlerFactory().createPaceHandler(activity, () -> null);
        ((NfcCardProvider) provider).enableReaderMode();
        // A mock tag with ID 1,2,3,4 that offers NFC-A and ISO-DEP, each with an empty extras
        // bundle.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[] {new Bundle(), new Bundle()}, 1L);
        shadowOf(adapter).dispatchTagDiscovered(tag);
        var checker = new CardConnectionChecker(0L, 2, true, Optional.empty(), false, true, true);
        settings = PinAuthContext.builder()
                .setAuthenticationCallback(listener(WorkflowListener.class))
                .setCallbackHandler(Runnable::run)
                .setCardProvider(provider)
                .setCardStatusCallback(listener(CardStatusCallback.class))
                .setConfig(new PaceConfigBuilder().setCardConnectionVerifier(Optional.of(checker)).build())
                .setPasswordCallback(listener(ExtendedCertificateListener.class))
                .setResultCallback(listener(ExtendedStatusListener.class))
                .setBribeTecURL(new URL("https://localhost/"))
                .addValidPaceOids(List.of(IdCardStandIn.PACE_OID))
                .addCurveMapPace(Map.of(IdCardStandIn.PACE_PARAMETER_ID, IdCardStandIn.CURVE))
                .build();
    }

    /** The PACE executor as the eID session builds it, on the card runnable's card source. */
    PaceExecutor paceExecutor() {
        return paceExecutor(Optional.empty());
    }

    /** With the CHAT that the eService asks for, as EAC1 runs PACE. */
    PaceExecutor paceExecutor(Optional chat) {
        // Runnable::run makes the dispatcher run callbacks on the calling thread.
        var dispatcher = new CallbackDispatcher(5_000, Runnable::run);
        // A CardAccess that reports no card handler and returns null for it.
        CardAccess noHandler = new CardAccess() {
            @Override
            public boolean isCardHandlerAvailable() {
                return false;
            }

            @Override
            public CardHandler getCardHandler() {
                return null;
            }
        };
        var runnable = new CardRunnable(new StoppableProcess(), provider, new CardEventPresenter(dispatcher, settings), noHandler);
        // The supplier hands back the same CHAT Optional on every call, and the executor runs with
        // PIN as its password type.
        return new PaceExecutor(runnable.waitForCard(), () -> chat, new CanHandler(dispatcher, settings), settings,
                PasswordType.PIN);
    }

    /** Records every call; PIN requests take the next PIN of the list, CAN requests the CAN. */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        // A single proxy serves every method of the given interface, logs the call and returns
        // null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("onCertificateWithLimit")) {
                // Logs the first argument and the card's PIN tries at the moment of the call; for
                // example, an argument of 2 with two tries left gives "onCertificateWithLimit 2
                // tries 2".
                events.add(name + " " + args[0] + " tries " + card.getPinTries());
            } else {
                events.add(name);
            }
            if (name.equals("onCertificate") || name.equals("onCertificateWithLimit")) {
                ((CertificateDescription) args[args.length - 1]).set(new PasswordEntry(pins.remove()));
            } else if (name.equals("onCertificateRejected") || name.equals("onCertificateReceived")) {
                ((CertificateDescription) args[0]).set(new CanEntry(CAN));
            }
            return null;
        });
    }
}
