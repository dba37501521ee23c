package nfc.card;

import card.apdu.CommandProcessor;
import card.apdu.CardProvider;
import card.apdu.CardConnectionException;
import agentPanel.CardStateException;
import agentPanel.CardTechnologyException;
import card.apdu.ExtendedLengthNotSupportedException;

import util.Timeouts;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import lombok.SneakyThrows;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

/**
 * Supplies card connections through Android NFC reader mode. A reader callback stores each
 * discovered tag and releases a latch; getCommandProcessor waits on that latch, connects IsoDep on
 * the tag and wraps it in an IsoDepCardConnection. The latch, tag and isoDep fields are shared
 * with that callback, and close releases any waiter by counting the latch down. resetConnection,
 * called by IsoDepCardConnection on I/O failure, makes the next getCommandProcessor wait for a new
 * tag.
 */
public class NfcCardProvider implements CardProvider {

	private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(NfcCardProvider.class);

	private final Activity activity;

	private final NfcAdapter nfcAdapter;

	private final Bundle pollingOptions;

	private final long cardWaitTimeoutMs;

	private final int isoDepTimeoutMs;

	private final long removalCheckIntervalMs;

	/**
	 * Counted down by the reader callback, and replaced whenever a new tag must be awaited, so a
	 * tag seen before the replacement no longer satisfies awaitTag.
	 */
	private CountDownLatch tagLatch = new CountDownLatch(1);

	private IsoDep isoDep;

	private Tag tag;

	/**
	 * True until the first connect and again after resetConnection; it makes getCommandProcessor
	 * wait for a new tag instead of reusing the stored one.
	 */
	private boolean needsConnect = true;

	private boolean readerModeEnabled;

	/**
	 * Set by close so that a getCommandProcessor woken by close's countDown throws instead of
	 * connecting; every getCommandProcessor call clears it.
	 */
	private boolean closed;

	protected NfcCardProvider(Activity activity, long cardWaitTimeoutMs, int presenceCheckDelayMs,
			int isoDepTimeoutMs, long removalCheckIntervalMs) throws IOException {
		this.activity = activity;
		this.cardWaitTimeoutMs = cardWaitTimeoutMs;
		this.isoDepTimeoutMs = isoDepTimeoutMs;
		this.removalCheckIntervalMs = removalCheckIntervalMs;
		this.pollingOptions = new Bundle();
		pollingOptions.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, presenceCheckDelayMs);
		this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		// A missing or disabled adapter makes construction fail with IOException, so an instance
		// always starts with an enabled adapter.
		if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
			throw new IOException("NFC is disabled");
		}
	}

	static NfcCardProvider create(Activity activity, long cardWaitTimeoutMs, int presenceCheckDelayMs,
			int isoDepTimeoutMs, int removalCheckIntervalMs) throws IOException {
		return new NfcCardProvider(activity, cardWaitTimeoutMs, presenceCheckDelayMs, isoDepTimeoutMs,
				removalCheckIntervalMs);
	}

	@Override
	@SneakyThrows
	public CommandProcessor getCommandProcessor() {
		closed = false;
		if (!readerModeEnabled) {
			enableReaderMode();
		}
		// The previous link is closed on every call, even when the same tag is reused, so each
		// caller gets a newly connected IsoDep.
		closeIsoDep();
		// A new tag is awaited after resetConnection, or when the reader callback has cleared
		// isoDep for a newly seen tag; the link closed just above is opened again on its tag.
		if (needsConnect || (tag != null && (isoDep == null || !isoDep.isConnected()))) {
			if (needsConnect) {
				// Cleared so that a timeout in awaitTag leaves no old link behind.
				isoDep = null;
			}
			// Returns at once if the latch was already released for the current tag; otherwise it
			// blocks for up to cardWaitTimeoutMs.
			awaitTag();
			if (closed) {
				throw new CardStateException("closed");
			}
			isoDep = connectIsoDep();
			needsConnect = false;
		}
		return new IsoDepCardConnection(this, isoDep);
	}

	@Override
	public void reconnect() {
		// Polls every removalCheckIntervalMs until the link drops or close is called, then closes;
		// with an interval of zero or less it closes at once. It only waits and closes, and the
		// next getCommandProcessor connects again.
		while (isoDep != null && isoDep.isConnected() && !closed && removalCheckIntervalMs > 0) {
			LOG.t("Card still connected");
			try {
				Thread.sleep(removalCheckIntervalMs);
			} catch (InterruptedException e) {
				// ignored
			}
		}
		LOG.t("Card connection lost");
		close();
	}

	@Override
	public void close() {
		closed = true;
		LOG.debug("Closing nfc adapter");
		// Counting down wakes a caller blocked in awaitTag, which then sees closed and throws; the
		// new latch makes the next wait need a new tag.
		if (tagLatch.getCount() > 0) {
			tagLatch.countDown();
		}
		tagLatch = new CountDownLatch(1);
		closeIsoDep();
		this.isoDep = null;
	}

	protected void closeIsoDep() {
		try {
			if (isoDep != null && isoDep.isConnected()) {
				isoDep.close();
			}
		} catch (SecurityException | IOException e) {
			// ignored
		}
	}

	@SneakyThrows
	protected IsoDep connectIsoDep() throws CardStateException, ExtendedLengthNotSupportedException, CardTechnologyException {
		if (tag == null) {
			// This should never happen when awaitTag was executed first
			throw new CardStateException("Missing tag after callback");
		}
		var techList = tag.getTechList();
		if (!Arrays.asList(techList).contains("android.nfc.tech.IsoDep")) {
			LOG.error("Not an IsoDep tag");
			throw new CardTechnologyException("Invalid tech");
		}
		var isoDepResult = IsoDep.get(tag);
		isoDepResult.setTimeout(isoDepTimeoutMs);
		// Rejects links that cannot carry more than 261 bytes, the largest short-length APDU, or
		// that lack extended-length support; the timeout is set before connecting.
		if (isoDepResult.getMaxTransceiveLength() <= 261 || !isoDepResult.isExtendedLengthApduSupported()) {
			throw new ExtendedLengthNotSupportedException();
		}
		if (!isoDepResult.isConnected()) {
			try {
				isoDepResult.connect();
			} catch (IOException e) {
				LOG.a("Could not connect isodep", e);
				// A new latch makes the next attempt wait for the card to be presented again
				// instead of retrying the same tag.
				tagLatch = new CountDownLatch(1);
				throw new CardConnectionException("Could not connect isodep", e);
			}
		}

		return isoDepResult;
	}

	protected void resetConnection() {
		this.needsConnect = true;
		tagLatch = new CountDownLatch(1);
	}

	/**
	 * Sets the timeout used for future isoDep operations.
	 */
	public void setIsoDepTimeout(int timeoutMs) {
		// Affects only the current link; connectIsoDep applies isoDepTimeoutMs again on every new
		// connection.
		if (isoDep != null) {
			try {
				isoDep.setTimeout(timeoutMs);
			} catch (SecurityException e) {
				// ignored
			}
		}
	}

	public void enableReaderMode() {
		// Polls only NFC-A and NFC-B tags, and pollingOptions carries the presence-check delay.
		nfcAdapter.enableReaderMode(this.activity,
				(readTag) -> {
					// Runs for every discovered tag: it stores the tag, releases a waiting
					// getCommandProcessor and drops the link that belonged to the previous tag.
					LOG.info("received tag");
					this.tag = readTag;
					this.tagLatch.countDown();
					closeIsoDep();
					this.isoDep = null;
				},
				NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B,
				pollingOptions);
		readerModeEnabled = true;
	}

	protected void awaitTag() throws CardStateException {
		if (!Timeouts.await(tagLatch, cardWaitTimeoutMs)) {
			throw new CardStateException("Waiting for Card timed out");
		}
	}
}
