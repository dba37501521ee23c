/*
 * Holds the DID name, slot handle and optional context handle of a DIDAuthenticate request as
 * plain mutable fields, on top of the message id it inherits from PaosResponse. Eac1Input,
 * Eac2Input and EacAdditionalInput extend it.
 */
package messages;

import java.util.Optional;

/**
 * A DIDAuthenticate request: the DID it names and the connection handle it addresses.
 */
public class ConnectionHandleMessage extends PaosResponse {

    private DidName didName;
    private String slotHandle;
    /**
     * Starts empty rather than null, so a request with no context handle reads as Optional.empty()
     * until a setter replaces it.
     */
    private Optional<String> contextHandle = Optional.empty();

    public DidName getDidName() {
        return didName;
    }

    public void setDidName(DidName didName) {
        this.didName = didName;
    }

    public String getSlotHandle() {
        return slotHandle;
    }

    public void setSlotHandle(String slotHandle) {
        this.slotHandle = slotHandle;
    }

    public Optional<String> getContextHandle() {
        return contextHandle;
    }

    public void setContextHandle(Optional<String> contextHandle) {
        this.contextHandle = contextHandle;
    }
}
