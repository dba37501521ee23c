/*
 * Runs PIN changes over Robolectric's NFC reader against an IdCardStandIn that the StandInIsoDep
 * shadow serves. Each change records every NfcCallback call as text. awaitEnd presents a mock tag
 * and runs the main looper until an outcome other than card found or lost appears; the test then
 * checks that outcome and the card's retry counter. The first test changes a five-digit transport
 * PIN and uses the new PIN for a second change, and the second test types a wrong transport PIN.
 */
package app.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import idcard.IdCardStandIn;
import nfc.card.StandInIsoDep;
import session.Pin;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInIsoDep.class)
public class PinChangeTest {

    @Test
    public void transportPinChangeSetsTheNewPinOnTheCard() throws Exception {
        // 12345 is the transport PIN the successful change types; the shadow reads the card from
        // the static field.
        IdCardStandIn card = new IdCardStandIn("12345", "500540", "1234567890", "DETESTeID00005", null);
        StandInIsoDep.card = card;
        Activity activity = nfcActivity();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);

        // A copy-on-write list, so awaitEnd can read it while callbacks are still adding to it.
        List<String> events = new CopyOnWriteArrayList<>();
        new PinChangeController().changeFiveDigitPin(new TransportPin(new int[] {1, 2, 3, 4, 5}),
                new Pin(new int[] {6, 5, 4, 3, 2, 1}), activity, recorder(events));
        awaitEnd(adapter, events);
        assertEquals(List.of("onComplete"), ends(events));

        // The card now takes the new PIN: a change made with it goes through as well.
        List<String> second = new CopyOnWriteArrayList<>();
        new PinChanger().changePin(new Pin(new int[] {6, 5, 4, 3, 2, 1}), new Pin(new int[] {1, 1, 2, 2, 3, 3}),
                activity, recorder(second));
        awaitEnd(adapter, second);
        assertEquals(List.of("onComplete"), ends(second));
        // After correct PINs the counter stays at 3; one wrong transport PIN brings it to 2 in the
        // other test.
        assertEquals(3, card.getPinTries());
    }

    @Test
    public void wrongTransportPinReportsTheTriesLeft() throws Exception {
        IdCardStandIn card = new IdCardStandIn("12345", "500540", "1234567890", "DETESTeID00005", null);
        StandInIsoDep.card = card;
        Activity activity = nfcActivity();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        List<String> events = new CopyOnWriteArrayList<>();

        new PinChangeController().changeFiveDigitPin(new TransportPin(new int[] {5, 4, 3, 2, 1}),
                new Pin(new int[] {6, 5, 4, 3, 2, 1}), activity, recorder(events));
        awaitEnd(adapter, events);

        // The wrong transport PIN ends the change with a single pin error naming two tries left,
        // and no other outcome.
        assertEquals(List.of("onPinError PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED"), ends(events));
        assertEquals(2, card.getPinTries());
    }

    /**
     * Makes Robolectric report NFC hardware and the NFC system feature, and turns the default
     * adapter on.
     */
    private static Activity nfcActivity() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        return activity;
    }

    /**
     * A dynamic proxy that implements every NfcCallback method by appending the method name, plus
     * a space and the first argument when there are arguments, so an error call reads like
     * onPinError PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED.
     */
    private static NfcCallback recorder(List<String> events) {
        return (NfcCallback) Proxy.newProxyInstance(NfcCallback.class.getClassLoader(), new Class<?>[] {NfcCallback.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0])) ? null : null);
    }

    /** The reported outcomes, without the card found and lost events on the way. */
    private static List<String> ends(List<String> events) {
        return events.stream().filter(e -> !e.equals("onSuccess") && !e.equals("onFailure")).collect(Collectors.toList());
    }

    /**
     * Lays the card on the reader, again every 3 s while it is not found (a new change asks its own
     * reader callback for it), and runs the main thread until an outcome is reported.
     */
    private static void awaitEnd(NfcAdapter adapter, List<String> events) throws InterruptedException {
        // A mock tag with the NFC-A and ISO-DEP technologies and an empty extras bundle for each;
        // the same tag is dispatched every time.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.NFC_A, TagTechnology.ISO_DEP},
                new Bundle[] {new Bundle(), new Bundle()}, 1L);
        // At most 2999 rounds, each a 10 ms sleep plus a looper idle, which is about 30 s; the
        // loop ends early once an outcome is in. The tag goes out at round 20, about 0.2 s in,
        // then at rounds 300, 600 and so on. It goes out only while reader mode is on and the last
        // event is not onSuccess, so a card already found is not presented twice.
        for (int i = 1; i < 3000 && ends(events).isEmpty(); i++) {
            boolean found = !events.isEmpty() && events.get(events.size() - 1).equals("onSuccess");
            if ((i == 20 || i % 300 == 0) && !found && shadowOf(adapter).isInReaderMode()) {
                shadowOf(adapter).dispatchTagDiscovered(tag);
            }
            // Runs the work queued on the main looper, so anything the change posts there is done
            // before the next check.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
