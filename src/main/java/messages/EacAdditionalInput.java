package messages;

import card.apdu.DataField;

/**
 * DIDAuthenticate with EACAdditionalInputType: the terminal's signature over the card's challenge.
 */
public class EacAdditionalInput extends ConnectionHandleMessage {

    private DataField signature;

    public DataField getSignature() {
        return signature;
    }

    public void setSignature(DataField signature) {
        this.signature = signature;
    }
}
