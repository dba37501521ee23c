package fm.liveswitch;

/** A stream with a local direction (what this side does) and the remote side's direction. */
public abstract class Stream extends StreamBase {
    private StreamDirection localDirection;
    private StreamDirection remoteDirection = StreamDirection.Inactive;

    protected Stream(StreamType type) {
        super(type);
    }

    public StreamDirection getDirection() {
        return localDirection == null ? getDirectionCapabilities() : localDirection;
    }

    public void setLocalDirection(StreamDirection value) { localDirection = value; }
    public StreamDirection getRemoteDirection() { return remoteDirection; }
    public void setRemoteDirection(StreamDirection value) { remoteDirection = value; }

    /** Whether the remote side sends on this stream. */
    public boolean getRemoteSend() {
        return remoteDirection == StreamDirection.SendOnly || remoteDirection == StreamDirection.SendReceive;
    }
}
