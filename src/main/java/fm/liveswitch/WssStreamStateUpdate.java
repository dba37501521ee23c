/*
 * Three-byte packet that reports the connection state of one stream. It holds the header with
 * version 0, the state-update type and the stream id, then the state's assigned value as one byte
 * at index 2. parseBuffer wraps a received buffer as it is.
 */
package fm.liveswitch;

class WssStreamStateUpdate extends WssPacket {
    private WssStreamStateUpdate(DataBuffer buffer) {
        super.setBuffer(buffer);
    }

    public WssStreamStateUpdate(int streamId, ConnectionState state) {
        this(streamId, state, null);
    }

    public WssStreamStateUpdate(int streamId, ConnectionState state, IFunction1<Integer, DataBuffer> bufferProvider) {
        super.setBuffer(bufferProvider == null ? DataBuffer.allocate(_bufferOverhead) : bufferProvider.invoke(_bufferOverhead));
        super.setVersion(0);
        super.setPacketType(WssPacketType.StreamStateUpdate);
        super.setStreamId(streamId);
        this.setState(state);
    }

    public static WssStreamStateUpdate parseBuffer(DataBuffer buffer) {
        return new WssStreamStateUpdate(buffer);
    }

    private static int _bufferOverhead = 3;

    DataBuffer getBuffer() { return super.getBuffer(); }

    /**
     * Reads byte 2 and maps it back to the enum through its assigned value; setState performs the
     * reverse write.
     */
    public ConnectionState getState() { return ConnectionState.getByAssignedValue(getBuffer().read8(2)); }

    void setBuffer(DataBuffer value) { super.setBuffer(value); }

    public void setState(ConnectionState value) {
        int state = value.getAssignedValue();
        getBuffer().write8(state, 2);
    }
}
