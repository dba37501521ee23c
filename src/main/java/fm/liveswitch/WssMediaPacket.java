/*
 * Lays out a media packet in a DataBuffer and reads it back. Byte 0 carries version and type, byte
 * 1 the stream id, bytes 2-5 a 32-bit timestamp, and byte 6 the offset where the payload starts:
 * 10 without a resolution, 14 with one. A 24-bit payload length sits in the three bytes just
 * before that offset, and an optional 14-bit width and height fill bytes 7 to 10.
 */
package fm.liveswitch;

class WssMediaPacket extends WssPacket {

    /**
     * Ten bytes of fixed header before the payload, plus four more when a resolution is written.
     */
    private static int _bufferOverheadNominal = 10;
    private static int _resolutionOverhead = 4;

    private WssMediaPacket(DataBuffer buffer) {
        setBuffer(buffer);
    }

    public WssMediaPacket(byte[] payload, int streamId, long timestamp) {
        this(payload, streamId, timestamp, -1, -1, null);
    }

    public WssMediaPacket(byte[] payload, int streamId, long timestamp, int videoWidth, int videoHeight) {
        this(payload, streamId, timestamp, videoWidth, videoHeight, null);
    }

    public WssMediaPacket(byte[] payload, int streamId, long timestamp, int videoWidth, int videoHeight, IFunction1<Integer, DataBuffer> bufferFactory) {
        int size = ArrayExtensions.getLength(payload);
        // Example: a 100-byte video payload needs 100 + 4 + 10 = 114 bytes, while an audio payload
        // of the same size needs 110.
        int resolutionPacketSize = (videoWidth == -1) ? 0 : _resolutionOverhead;

        int bufferSize = size + resolutionPacketSize + _bufferOverheadNominal;

        if (bufferFactory == null) {
            setBuffer(DataBuffer.allocate(bufferSize));
        }
        else {
            setBuffer(bufferFactory.invoke(bufferSize));
            getBuffer().tryKeep();
        }

        // The resolution must be written before the payload, because setPayloadBytes reads byte 6
        // to find where the payload starts. The packet type is set before the stream id, because
        // setStreamId reads it back.
        setVersion(0);
        setPacketType(WssPacketType.WssMediaPacket);
        setStreamId(streamId);
        setTimestamp(timestamp);
        setResolution((videoWidth > -1) ? new Size(videoWidth, videoHeight) : null);
        setPayloadBytes(payload);
    }

    public static WssMediaPacket parseBuffer(DataBuffer buffer) {
        return new WssMediaPacket(buffer);
    }

    @Override
    DataBuffer getBuffer() {
        return super.getBuffer();
    }

    public DataBuffer getInternalBuffer() {
        return getBuffer();
    }

    public DataBuffer getPayload() {
        // The start offset comes from byte 6, and the length from the three bytes ending just
        // before it, e.g. bytes 7-9 when start is 10.
        int start = getBuffer().read8(6);
        int payloadSize = getBuffer().read24(start - 3);

        return getBuffer().subset(start, payloadSize);
    }

    public Size getResolution() {
        //check the byte at offset 6, 10 is the flag indicating that there is no resolution
        if (getBuffer().read8(6) == 10 || getBuffer().read2(7, 0) != 0) {
            return null;
        }

        int width = getBuffer().read14(7, 2);
        int height = getBuffer().read14(9, 2);
        return new Size(width, height);
    }

    public long getTimestamp() {
        return getBuffer().read32(2);
    }

    @Override
    void setBuffer(DataBuffer buffer) {
        super.setBuffer(buffer);
    }

    public void setPayload(DataBuffer payload) {
        int start = getBuffer().read8(6);

        getBuffer().write(payload, start);
        // Set the payload size
        getBuffer().write24(payload.getLength(), start - 3);
    }

    public void setPayloadBytes(byte[] payload) {
        int start = getBuffer().read8(6);

        getBuffer().writeBytes(payload, start);
        // Set the payload size
        getBuffer().write24(ArrayExtensions.getLength(payload), start - 3);
    }

    private void setResolution(Size resolution) {
        if(resolution == null) {
            getBuffer().write8(10, 6);
        }
        else {
            //Write the offset for where the payload starts
            getBuffer().write8(14, 6);

            // 2 zero bits
            getBuffer().write2(0, 7, 0);
            // 14 bits for the width
            getBuffer().write14(resolution.getWidth(), 7, 2);
            // 2 zero bits
            getBuffer().write2(0, 9, 0);
            // 14 bits for the height
            getBuffer().write14(resolution.getHeight(), 9, 2);
        }
    }

    public void setTimestamp(long timestamp) {
        getBuffer().write32(timestamp, 2);
    }

}
