package fm.liveswitch;

/** A stream of data channels; WebSocket media connections carry none. */
public class DataStream extends Stream implements IDataStream<DataChannel> {
    private final DataChannel[] channels;

    public DataStream(DataChannel[] channels) {
        super(StreamType.Application);
        this.channels = channels;
    }

    public DataChannel[] getChannels() {
        return channels;
    }

    public StreamDirection getDirectionCapabilities() {
        return StreamDirection.SendReceive;
    }
}
