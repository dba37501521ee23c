package fm.liveswitch;

/** A media format by name; packetized means RTP packets rather than whole frames. */
public abstract class MediaFormat {
    private final String name;
    private boolean isPacketized;

    protected MediaFormat(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean getIsPacketized() { return isPacketized; }
    public void setIsPacketized(boolean value) { isPacketized = value; }

    @Override
    public String toString() {
        return name + (isPacketized ? " (packetized)" : "");
    }
}
