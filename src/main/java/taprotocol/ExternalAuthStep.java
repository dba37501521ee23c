package taprotocol;

import card.apdu.EncodedDate;
import nfc.card.ApduInstruction;
import ta.auth.TerminalAuthException;

/**
 * EXTERNAL AUTHENTICATE with the terminal's signature; the card answers 9000 when it verified it.
 */
public class ExternalAuthStep {
    public void authenticate(EncodedDate signature, GetChallengeStep.Response response) throws TerminalAuthException {
        TaCommands.send(response.getContext().getCard(), ApduInstruction.EXTERNAL_AUTHENTICATE, signature.getBytes(), (short) 0,
                "External authenticate");
    }
}
