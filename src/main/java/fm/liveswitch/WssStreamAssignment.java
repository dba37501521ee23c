package fm.liveswitch;

/** Stream ids that are no stream (ids 1..255 are streams). */
public class WssStreamAssignment {
    public static int getUnassigned() {
        return 0;
    }

    public static int getTerminallyRejected() {
        return -1;
    }

    public static int getRejectedChannelVideoStreamsAtCapacity() {
        return -2;
    }
}
