/*
 * Builds and wraps the header-only reply to a change-media-parameters request: two bytes holding
 * the version, the response packet type and the stream id set through WssPacket, with no option
 * fields.
 */
package fm.liveswitch;

class WssChangeMediaParametersResponse extends WssPacket {
    private static int _bufferOverhead = 2;

    private WssChangeMediaParametersResponse(DataBuffer buffer) {
        setBuffer(buffer);
    }

    public WssChangeMediaParametersResponse(int streamId) {
        this(streamId, null);
    }

    /**
     * The allocator, if given, is called with the two-byte size; otherwise DataBuffer.allocate
     * makes the buffer.
     */
    public WssChangeMediaParametersResponse(int streamId, IFunction1<Integer, DataBuffer> allocateDataBuffer) {

        // data buffer
        setBuffer(allocateDataBuffer == null ? DataBuffer.allocate(_bufferOverhead) : allocateDataBuffer.invoke(_bufferOverhead));

        // header
        super.setVersion(0);
        super.setPacketType(WssPacketType.ChangeMediaParametersResponse);
        super.setStreamId(streamId);
    }

    public static WssChangeMediaParametersResponse parseBuffer(DataBuffer buffer) {
        return new WssChangeMediaParametersResponse(buffer);
    }

    DataBuffer getBuffer() {
        return super.getBuffer();
    }

    void setBuffer(DataBuffer value) {
        super.setBuffer(value);
    }
}
