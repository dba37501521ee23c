package fm.liveswitch;

/** State of a media connection; on the wire as its assigned value (one byte). */
public enum ConnectionState {
    New(1),
    Connecting(2),
    Connected(3),
    Failing(4),
    Failed(5),
    Closing(6),
    Closed(7);

    private final int assignedValue;

    ConnectionState(int assignedValue) {
        this.assignedValue = assignedValue;
    }

    public int getAssignedValue() {
        return assignedValue;
    }

    public static ConnectionState getByAssignedValue(int value) {
        for (ConnectionState state : values()) {
            if (state.assignedValue == value) {
                return state;
            }
        }
        return null;
    }
}
