package messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.auth.cvc.CvcRequest;
import card.apdu.DataField;
import passport.security.EncodedPublicKey;

/**
 * DIDAuthenticate with EAC2InputType: the remaining certificates, the terminal's ephemeral public
 * key and, when the server already has it, the signature over the card's challenge.
 */
public class Eac2Input extends ConnectionHandleMessage {

    private List<CvcRequest> certificates = new ArrayList<>();
    private EncodedPublicKey ephemeralPublicKey;
    private Optional<DataField> signature = Optional.empty();

    public List<CvcRequest> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<CvcRequest> certificates) {
        this.certificates = certificates;
    }

    public EncodedPublicKey getEphemeralPublicKey() {
        return ephemeralPublicKey;
    }

    public void setEphemeralPublicKey(EncodedPublicKey ephemeralPublicKey) {
        this.ephemeralPublicKey = ephemeralPublicKey;
    }

    public Optional<DataField> getSignature() {
        return signature;
    }

    public void setSignature(Optional<DataField> signature) {
        this.signature = signature;
    }
}
