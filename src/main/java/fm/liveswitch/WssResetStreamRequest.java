/*
 * Builds or wraps a two-byte packet that asks to reset one stream, or every stream when the stream
 * id is zero. A new packet gets version 0, the reset type and the id. parseBuffer wraps a received
 * buffer through the private constructor without checking it.
 */
package fm.liveswitch;

class WssResetStreamRequest extends WssPacket {
    private WssResetStreamRequest(DataBuffer buffer) {
        super.setBuffer(buffer);
    }

    public WssResetStreamRequest(int streamId) {
        this(streamId, null);
    }

    public WssResetStreamRequest(int streamId, IFunction1<Integer, DataBuffer> bufferProvider) {
        // A supplied provider is asked for exactly two bytes.
        super.setBuffer(bufferProvider == null ? DataBuffer.allocate(_bufferOverhead) : bufferProvider.invoke(_bufferOverhead));
        super.setVersion(0);
        super.setPacketType(WssPacketType.ResetStreamRequest);
        super.setStreamId(streamId);
    }

    public static WssResetStreamRequest parseBuffer(DataBuffer buffer) {
        return new WssResetStreamRequest(buffer);
    }

    /**
     * Stream id zero marks all streams. setAllStreams(false) leaves the id unchanged.
     */
    public boolean getAllStreams() { return super.getStreamId() == 0; }

    private static int _bufferOverhead = 2;

    DataBuffer getBuffer() { return super.getBuffer(); }

    public void setAllStreams(boolean value) {
        if (value)
            super.setStreamId(0);
    }

    void setBuffer(DataBuffer value) { super.setBuffer(value); }
}
