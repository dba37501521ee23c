package nfc.card;

import card.apdu.DataProcessException;
import card.apdu.CommandProcessor;
import card.apdu.CardConnectionException;
import card.apdu.CommandApdu;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Sends each command's bytes to the card over Android's IsoDep link, parses the raw reply with
 * ResponseParser and returns what the command's response handler makes of it. On I/O and security
 * failures the owning NfcCardProvider resets its connection before the error is rethrown as
 * CardConnectionException; other runtime failures are wrapped without a reset.
 */
public class IsoDepCardConnection implements CommandProcessor {

	private final IsoDep isoDep;

	private final NfcCardProvider provider;

	public IsoDepCardConnection(NfcCardProvider provider, IsoDep isoDep) {
		this.provider = provider;
		this.isoDep = isoDep;
	}

	@Override
	@SneakyThrows
	public Object process(CommandApdu commandApdu) throws DataProcessException {
		try {
			var response = isoDep.transceive(commandApdu.getBytes().getBytes());

			// A reply shorter than two bytes makes ResponseParser throw IOException, which also
			// takes the reset path.
			return commandApdu.getResponseHandler().process(ResponseParser.parse(response));
		} catch (IOException | SecurityException e) {
			// Reset connection so that a new call to connect can reconnect
			provider.resetConnection();

			throw new CardConnectionException(e);
		} catch (RuntimeException e) {
			throw new CardConnectionException(e);
		}
	}
}
