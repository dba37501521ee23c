package nfc.card;

import card.apdu.DataProcessException;

/**
 * The card answered with a status word that the step does not accept.
 */
public class UnexpectedStatusException extends DataProcessException {
    public UnexpectedStatusException(short statusWord) {
        super(String.format("Unexpected status word %04X", statusWord & 0xFFFF));
    }
}
