package messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's Transmit request: the APDUs to send to the card on the given slot.
 */
public class DidAuthenticateMessage extends PaosResponse {

    private String slotHandle;
    private List<InputApdu> apdus = new ArrayList<>();

    public String getSlotHandle() {
        return slotHandle;
    }

    public void setSlotHandle(String slotHandle) {
        this.slotHandle = slotHandle;
    }

    public List<InputApdu> getApdus() {
        return apdus;
    }

    public void setApdus(List<InputApdu> apdus) {
        this.apdus = apdus;
    }
}
