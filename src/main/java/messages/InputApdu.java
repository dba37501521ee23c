package messages;

import java.util.List;

import card.apdu.EncodedDate;

/**
 * One APDU of a Transmit request with the status codes the server accepts for it.
 */
public class InputApdu {

    private final EncodedDate apdu;
    private final List<String> acceptableStatusCodes;

    public InputApdu(EncodedDate apdu, List<String> acceptableStatusCodes) {
        this.apdu = apdu;
        this.acceptableStatusCodes = acceptableStatusCodes;
    }

    public EncodedDate getApdu() {
        return apdu;
    }

    public List<String> getAcceptableStatusCodes() {
        return acceptableStatusCodes;
    }
}
