/*
 * Names the packet types of the WSS protocol and maps each type to its assigned number and back.
 */
package fm.liveswitch;

/** Type of a WSS packet; on the wire as assignedValue - 1 in four bits. */
public enum WssPacketType {
    WssMediaPacket(1),
    ChangeMediaParametersRequest(2),
    ChangeMediaParametersResponse(3),
    KeyFrameRequest(4),
    StunRequest(5),
    StunResponse(6),
    ResetStreamRequest(7),
    StreamStateUpdate(8),
    SignallingMessage(9),
    ConnectionStateUpdate(10);

    private final int assignedValue;

    WssPacketType(int assignedValue) {
        this.assignedValue = assignedValue;
    }

    public int getAssignedValue() {
        return assignedValue;
    }

    /**
     * Searches all ten constants in order. A value with no match, such as 0 or 11, returns null,
     * so callers must check the result.
     */
    public static WssPacketType getByAssignedValue(int value) {
        for (WssPacketType type : values()) {
            if (type.assignedValue == value) {
                return type;
            }
        }
        return null;
    }
}
