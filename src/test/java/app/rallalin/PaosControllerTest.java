/*
 * Runs PaosController.performPaos end to end against an EidServerStandIn whose answers come from a
 * scripted PaosConversation. In the card runs, an IdCardStandIn sits on Robolectric's NFC reader,
 * with listeners that accept the shown rights and type the PIN. The tests check the PaosResult and
 * what the conversation recorded: the steps the client sent or the result it reported. Failure
 * cases cover a server error, a port with no listener, a subject host different from the TC token
 * URL, and a certificate list without the terminal certificate.
 */
package app.rallalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import app.auth.asn1.PasswordType;
import app.card.CallbackDispatcher;
import app.card.CanHandler;
import app.card.CardPresenter;
import app.cardaccess.CardAccess;
import app.pace.DefaultPaceHandlerFactory;
import app.pace3.PaceConfigBuilder;
import app.pace3.PinAuthContext;
import card.apdu.CardProvider;
import common.CertificateDescription;
import eac.PaosContextView;
import eid.client.StoppableProcess;
import eid.client2.CardStatusCallback;
import eid.client2.ExtendedCertificateListener;
import eid.client2.ExtendedStatusListener;
import eid.client2.WorkflowListener;
import eidserver.EidServerStandIn;
import eidserver.PaosConversation;
import eidserver.TerminalCertificates;
import idcard.IdCardStandIn;
import input.PasswordEntry;
import nfc.card.CardConnectionChecker;
import nfc.card.NfcCardProvider;
import nfc.card.StandInIsoDep;
import pace.PaceExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInIsoDep.class)
public class PaosControllerTest {

    /**
     * Session key given to both the server and the controller's context, together with the id
     * session-1.
     */
    private static final byte[] PSK = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    /**
     * Result minor the server returns in the server error test.
     */
    private static final String UNKNOWN_ERROR = "http://www.bsi.bund.de/ecard/api/1.1/resultminor/al/common#unknownError";
    /**
     * The PIN the card is built with and the one the password listener types, so PIN entry
     * succeeds.
     */
    private static final String PIN = "123456";

    /**
     * Context shared by all runs: the eID server at localhost on the given port under /paos, the
     * session id and key, a fresh StoppableProcess, and the TC token URL with an empty list. Tests
     * that need a card add it through withCard.
     */
    private static PaosContextView.Builder context(int port, String tcTokenUrl) throws Exception {
        return PaosContextView.builder()
            .setEidServer(new URL("https://localhost:" + port + "/paos"), "session-1", PSK)
            .setProcess(new StoppableProcess())
            .setEservice(new URL(tcTokenUrl), Collections.emptyList());
    }

    @Test
    public void paosRunWithTheCardEndsOk() throws Exception {
        PaosConversation[] conversation = new PaosConversation[1];

        // Four messages in order: StartPAOS, two DIDAuthenticateResponse, and the TransmitResponse
        // that answers the scripted APDUs.
        assertEquals(PaosResult.OK, runWithCard(conversation, new String[] {"00a4040c09e80704007f00070302", "9000"}));
        assertEquals(List.of("StartPAOS", "DIDAuthenticateResponse", "DIDAuthenticateResponse", "TransmitResponse"),
            conversation[0].getSteps());
    }

    @Test
    public void transmitAcceptsStatusCodesWrittenInUppercase() throws Exception {
        // an optional data group the card does not hold: the server accepts "file not found"
        PaosConversation[] conversation = new PaosConversation[1];

        // The status is written 6A82 here and in lowercase hex elsewhere; the run must still end
        // OK, with the client reporting OK.
        assertEquals(PaosResult.OK, runWithCard(conversation, new String[] {"00b0810000", "9000", "6A82"}));
        assertEquals(PaosConversation.OK, conversation[0].getClientResult());
    }

    @Test
    public void certificateListWithTheSelfSignedCvcaEndsOk() throws Exception {
        PaosConversation[] conversation = new PaosConversation[1];

        // Same script as the first run, with the CVCA certificate placed before the DV certificate
        // in the server's list.
        assertEquals(PaosResult.OK, runWithCard(conversation, new String[] {"00a4040c09e80704007f00070302", "9000"}, true));
    }

    private static PaosResult runWithCard(PaosConversation[] conversation, String[] transmit) throws Exception {
        return runWithCard(conversation, transmit, false);
    }

    /**
     * The whole run against the server stand-in and the card stand-in, with the given Transmit APDUs;
     * with {@code withCvca} the server names the CVCA certificate before the DV's.
     */
    private static PaosResult runWithCard(PaosConversation[] conversation, String[] transmit, boolean withCvca) throws Exception {
        // Filled once the terminal certificates exist; the server's answer function reads them
        // only when a request comes in, which is after they are set.
        String[] certificates = new String[2];
        try (EidServerStandIn server = new EidServerStandIn("session-1", PSK,
                request -> withCvca ? conversation[0].apply(request).replace(certificates[0], certificates[1]) : conversation[0].apply(request))) {
            // The terminal certificates are made after the server starts because they carry the
            // SHA-256 hash of the server's certificate; this is also why the conversation sits in
            // a one-element array that the lambda reads later.
            TerminalCertificates terminal = new TerminalCertificates("https://service.test",
                new byte[][] {MessageDigest.getInstance("SHA-256").digest(server.getCertificate())},
                new byte[] {0, 0, 0, 0, 0x03});
            certificates[0] = Hex.toHexString(terminal.getDv());
            certificates[1] = Hex.toHexString(terminal.getCvca()) + "</iso:Certificate><iso:Certificate>" + certificates[0];
            conversation[0] = new PaosConversation(terminal, null, transmit);
            // The card gets the PIN and the terminal's CVCA reference and public key, so the card
            // and the server's certificates share one CVCA.
            IdCardStandIn card = new IdCardStandIn(PIN, "500540", "1234567890",
                new String(terminal.getCvcaReference(), StandardCharsets.ISO_8859_1), terminal.getCvcaPublicKey());
            List<String> events = new ArrayList<>();

            PaosResult result = new PaosController(withCard(context(server.getPort(), "https://service.test/tc"), card, events)
                .build()).performPaos();

            // An OK result must come with the PAOS_COMPLETED progress event; the event list serves
            // as the failure message.
            assertTrue(events.toString(), result != PaosResult.OK || events.contains("onProgress PAOS_COMPLETED"));
            return result;
        }
    }

    @Test
    public void serverErrorGivesServerError() throws Exception {
        // No terminal certificates, only the error minor, so the run stops after StartPAOS.
        PaosConversation conversation = new PaosConversation(null, UNKNOWN_ERROR);
        try (EidServerStandIn server = new EidServerStandIn("session-1", PSK, conversation)) {
            // No card is set up here; the run ends before any card step.
            PaosResult result = new PaosController(context(server.getPort(), "https://localhost/tc").build()).performPaos();
            assertEquals(PaosResult.SERVER_ERROR, result);
            assertEquals(Collections.singletonList("StartPAOS"), conversation.getSteps());
        }
    }

    @Test
    public void refusedConnectionGivesConnectionEstablishmentError() throws Exception {
        int port;
        // Binding port 0 and closing it at once leaves a port with no listener, so connecting to
        // it is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertEquals(PaosResult.CONNECTION_ESTABLISHMENT_ERROR,
            new PaosController(context(port, "https://localhost/tc").build()).performPaos());
    }

    @Test
    public void subjectUrlOfAnotherOriginGivesClientError() throws Exception {
        PaosConversation[] conversation = new PaosConversation[1];
        // As in runWithCard, the conversation is created after the server and read lazily through
        // the array.
        try (EidServerStandIn server = new EidServerStandIn("session-1", PSK, request -> conversation[0].apply(request))) {
            TerminalCertificates terminal = new TerminalCertificates("https://service.test",
                new byte[][] {MessageDigest.getInstance("SHA-256").digest(server.getCertificate())},
                new byte[] {0, 0, 0, 0, 0x03});
            conversation[0] = new PaosConversation(terminal, null);
            // The terminal certificates name a different host than the localhost TC token URL, so
            // the run ends with CLIENT_ERROR and the client reports ERROR to the server.
            PaosResult result = new PaosController(context(server.getPort(), "https://localhost/tc").build()).performPaos();
            assertEquals(PaosResult.CLIENT_ERROR, result);
            assertEquals(PaosConversation.ERROR, conversation[0].getClientResult());
        }
    }

    @Test
    public void missingTerminalCertificateGivesClientError() throws Exception {
        PaosConversation[] conversation = new PaosConversation[1];
        String[] certificates = new String[2];
        // the server names the DV certificate twice and leaves out the terminal's
        try (EidServerStandIn server = new EidServerStandIn("session-1", PSK,
                request -> conversation[0].apply(request).replace(certificates[0], certificates[1]))) {
            TerminalCertificates terminal = new TerminalCertificates("https://service.test",
                new byte[][] {MessageDigest.getInstance("SHA-256").digest(server.getCertificate())},
                new byte[] {0, 0, 0, 0, 0x03});
            // Unlike runWithCard, this replacement drops a certificate instead of adding one; the
            // TC token URL matches here, so only the list can cause the error.
            certificates[0] = Hex.toHexString(terminal.getTerminal());
            certificates[1] = Hex.toHexString(terminal.getDv());
            conversation[0] = new PaosConversation(terminal, null);
            PaosResult result = new PaosController(context(server.getPort(), "https://service.test/tc").build()).performPaos();
            assertEquals(PaosResult.CLIENT_ERROR, result);
            assertEquals(PaosConversation.ERROR, conversation[0].getClientResult());
        }
    }

    /** The card stand-in on the NFC reader, and a user who accepts the rights shown and types the PIN. */
    private static PaosContextView.Builder withCard(PaosContextView.Builder builder, IdCardStandIn card, List<String> events)
            throws Exception {
        // The shadow reads the card from this static field, so the field is set before the tag is
        // dispatched.
        StandInIsoDep.card = card;
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);
        // With the adapter enabled the factory returns a provider, unlike the switched-off case,
        // where it returns null and calls this callback.
        CardProvider provider = new DefaultPaceHandlerFactory().createPaceHandler(activity, () -> null);
        ((NfcCardProvider) provider).enableReaderMode();
        // The mock tag is presented before the run starts, so the card is already on the reader
        // when the controller asks for it.
        shadowOf(adapter).dispatchTagDiscovered(Tag.createMockTag(new byte[] {1, 2, 3, 4},
            new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP}, new Bundle[] {new Bundle(), new Bundle()}, 1L));
        // Shared by all listener proxies: the rights from onAccessRights are kept here and handed
        // back when onCertificateDescription asks, which accepts them.
        Object[] shownRights = new Object[1];
        // Callbacks run inline on the calling thread through Runnable::run, and all four listeners
        // are recording proxies; the PACE OID and curve are the card's own, and the TC token URL
        // matches the one in the context.
        PinAuthContext settings = PinAuthContext.builder()
            .setAuthenticationCallback(listener(WorkflowListener.class, events, shownRights))
            .setCallbackHandler(Runnable::run)
            .setCardProvider(provider)
            .setCardStatusCallback(listener(CardStatusCallback.class, events, shownRights))
            .setConfig(new PaceConfigBuilder().setCardConnectionVerifier(
                Optional.of(new CardConnectionChecker(0L, 2, true, Optional.empty(), false, true, true))).build())
            .setPasswordCallback(listener(ExtendedCertificateListener.class, events, shownRights))
            .setResultCallback(listener(ExtendedStatusListener.class, events, shownRights))
            .setBribeTecURL(new URL("https://service.test/tc"))
            .addValidPaceOids(List.of(IdCardStandIn.PACE_OID))
            .addCurveMapPace(Map.of(IdCardStandIn.PACE_PARAMETER_ID, IdCardStandIn.CURVE))
            .build();
        // This dispatcher also runs callbacks inline; the presenter and the CAN handler share it.
        CallbackDispatcher dispatcher = new CallbackDispatcher(5_000, Runnable::run);
        // Reports that no card handler is available and returns none when asked.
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
        // The presenter and each PACE executor use the same dispatcher and settings; an executor
        // takes the card wait and chat passed to the factory, and PIN as the password type.
        return builder
            .setCallbackHelper(new CardPresenter(dispatcher, settings))
            .setCard(provider, noHandler, (cardWait, chat) -> new PaceExecutor(cardWait, chat,
                new CanHandler(dispatcher, settings), settings, PasswordType.PIN));
    }

    /**
     * One proxy for any of the listener interfaces: it records each call by method name, with
     * onProgress followed by its first argument, and returns null from every method.
     */
    @SuppressWarnings("unchecked")
    private static <T> T listener(Class<T> type, List<String> events, Object[] shownRights) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            events.add(name + (name.equals("onProgress") ? " " + args[0] : ""));
            // onAccessRights leaves its second argument in shownRights, and
            // onCertificateDescription sets that value on the description it receives. A PIN
            // request of either kind gets a PasswordEntry with the PIN on its last argument.
            if (name.equals("onAccessRights")) {
                shownRights[0] = args[1];
            } else if (name.equals("onCertificateDescription")) {
                ((CertificateDescription) args[0]).set(shownRights[0]);
            } else if (name.equals("onCertificate") || name.equals("onCertificateWithLimit")) {
                ((CertificateDescription) args[args.length - 1]).set(new PasswordEntry(PIN));
            }
            return null;
        });
    }
}
