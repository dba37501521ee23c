/*
 * Shared base of streams: each instance gets a new random id when built and keeps its type and a
 * flag for sending media over WSS. Whether it can send or receive is derived from the direction
 * capabilities its subclass reports.
 */
package fm.liveswitch;

/** A stream of a connection: its type and the directions it can carry. */
public abstract class StreamBase {
    private final String id = Utility.generateId();
    private final StreamType type;
    private boolean useWssForMedia;

    protected StreamBase(StreamType type) {
        this.type = type;
    }

    public String getId() { return id; }
    public StreamType getType() { return type; }
    public boolean getUseWssForMedia() { return useWssForMedia; }
    public void setUseWssForMedia(boolean value) { useWssForMedia = value; }

    public abstract StreamDirection getDirectionCapabilities();

    /**
     * True for SendOnly and SendReceive; ReceiveOnly and Inactive give false.
     */
    public boolean getIsCapableOfSending() {
        StreamDirection caps = getDirectionCapabilities();
        return caps == StreamDirection.SendOnly || caps == StreamDirection.SendReceive;
    }

    /**
     * True for ReceiveOnly and SendReceive; SendOnly and Inactive give false.
     */
    public boolean getIsCapableOfReceiving() {
        StreamDirection caps = getDirectionCapabilities();
        return caps == StreamDirection.ReceiveOnly || caps == StreamDirection.SendReceive;
    }
}
