/*
 * Drives PACE and the card-connection handling against a card simulated through the StandInIsoDep
 * shadow, with CardSession as the fixture. Its pins list supplies PINs in the order they were
 * added, and events records callback names in order. card exposes the simulated card's state
 * (keys, tries, files), and provider gives the connection. Each test builds its own session, so no
 * state carries over between tests.
 */
package pace;

import nfc.card.BinaryFileReader;
import nfc.card.StandInIsoDep;
import idcard.IdCardStandIn;
import app.card.CallbackDispatcher;
import app.card.CardEventPresenter;
import app.card2.CardBlockedException;
import app.card2.CardRunnable;
import card.apdu.CardConnectionException;
import eid.client.StoppableProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInIsoDep.class)
public class PaceExecutorTest {

    @Test
    public void rightPinGivesSessionKeysThatTheCardShares() throws Exception {
        // Passing null gives no CVCA key, because these tests run PACE only, without Terminal
        // Authentication.
        var session = new CardSession(null);
        session.pins.add(CardSession.PIN);

        PaceResult result = session.paceExecutor().execute();

        // The card keeps its keys as index 0 for encryption and index 1 for MAC; both must equal
        // the keys that PACE derived.
        byte[][] cardKeys = session.card.getSessionKeys();
        assertArrayEquals(cardKeys[0], result.getSessionKeys().getKEnc().getKey());
        assertArrayEquals(cardKeys[1], result.getSessionKeys().getKMac().getKey());
        assertEquals(List.of("onWaitingForCard", "onCardFound", "onCertificate"), session.events);
    }

    @Test
    public void wrongPinLowersTheRetryCounterAndAsksAgain() throws Exception {
        var session = new CardSession(null);
        session.pins.add("111111");
        session.pins.add(CardSession.PIN);

        // The first, wrong PIN fails and the second, right one is used on the retry.
        session.paceExecutor().execute();

        assertEquals(List.of("onWaitingForCard", "onCardFound", "onCertificate", "onCertificateWithLimit TWO tries 2"),
                session.events);
        // After the right PIN the tries counter is back at 3, not left at 2.
        assertEquals(3, session.card.getPinTries());
    }

    @Test
    public void afterTwoWrongPinsTheCanIsAskedAndTheThirdBlocksTheCard() throws Exception {
        var session = new CardSession(null);
        session.pins.addAll(List.of("111111", "222222", "333333"));

        // The third wrong PIN makes execute throw CardBlockedException instead of asking again.
        assertThrows(CardBlockedException.class, () -> session.paceExecutor().execute());

        // Trace: the first wrong PIN gives the limit with 2 tries. The second gives a rejection
        // and then the limit with 1 try. The third blocks the card, leaving 0 tries.
        assertEquals(List.of("onWaitingForCard", "onCardFound", "onCertificate", "onCertificateWithLimit TWO tries 2",
                "onCertificateRejected", "onCertificateWithLimit ONE tries 1"), session.events);
        assertEquals(0, session.card.getPinTries());
    }

    @Test
    public void aLostCardIsReportedAndTheStepRunsAgain() throws Exception {
        var session = new CardSession(null);
        // A one-element array acts as a counter that the lambda can change.
        var runs = new int[1];
        var runnable = new CardRunnable(new StoppableProcess(), session.provider,
                new CardEventPresenter(new CallbackDispatcher(5_000, Runnable::run), session.settings), null);

        // The first run throws CardConnectionException, so the loop reports onCardLost and runs
        // again. The second run returns, which gives 2 runs and one event.
        runnable.runCardLostLoop(() -> {
            if (runs[0]++ == 0) {
                throw new CardConnectionException();
            }
        });

        assertEquals(2, runs[0]);
        assertEquals(List.of("onCardLost"), session.events);
    }

    @Test
    public void theCardStillOnTheReaderCanBeConnectedAgain() throws Exception {
        var session = new CardSession(null);
        session.pins.add(CardSession.PIN);
        // Each execute takes one PIN, so two are queued for the two runs.
        session.pins.add(CardSession.PIN);
        session.paceExecutor().execute();

        PaceResult second = session.paceExecutor().execute();

        // The second run on the same card derives new keys, and they must match the keys the card
        // now holds.
        assertArrayEquals(session.card.getSessionKeys()[0], second.getSessionKeys().getKEnc().getKey());
    }

    @Test
    public void afterCloseTheNextConnectWaitsForANewCard() throws Exception {
        var session = new CardSession(null);
        session.provider.getCommandProcessor();
        // as reconnect does once the card is taken away: the next connect waits for a card again
        session.provider.close();

        // Runs on another thread, because after close this call blocks until a card is present.
        Future<?> connect = Executors.newSingleThreadExecutor().submit(session.provider::getCommandProcessor);
        Thread.sleep(500);

        // After 500 ms the connect must still be waiting.
        assertFalse(connect.isDone());
        // A second close makes the waiting connect fail, so get throws ExecutionException within 5
        // seconds instead of hanging.
        session.provider.close();
        assertThrows(ExecutionException.class, () -> connect.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void securedReadBinaryReturnsTheFile() throws Exception {
        var session = new CardSession(null);
        session.pins.add(CardSession.PIN);
        PaceResult result = session.paceExecutor().execute();

        // Reads the whole file by its short file identifier over the PACE-secured card; the
        // identity mapper returns the raw bytes.
        byte[] file = (byte[]) new BinaryFileReader(result.getCard()).readAll((byte) IdCardStandIn.SFI_CARD_SECURITY, bytes -> bytes);

        assertArrayEquals(session.card.getFile(IdCardStandIn.SFI_CARD_SECURITY), file);
    }
}
