/*
 * Carries a signalling message as UTF-8 JSON inside a packet. A 24-bit payload length sits at byte
 * 2 and the payload starts at byte 5, so the buffer is five bytes longer than the JSON. For a
 * 10-byte JSON text the buffer is 15 bytes and 10 is written at byte 2. getMessage reverses this
 * by reading the length, slicing out the payload and parsing it.
 */
package fm.liveswitch;

class WssSignallingMessage extends WssPacket {
    private WssSignallingMessage(DataBuffer buffer) {
        super.setBuffer(buffer);
    }

    public WssSignallingMessage(Message message) {
        this(message, null);
    }

    public WssSignallingMessage(Message message, IFunction1<Integer, DataBuffer> bufferProvider) {
        // The JSON is encoded first because its byte length sizes the buffer.
        byte[] payload = Utf8.encode(message.toJson());
        int bufferLength = _bufferOverheadNominal + ArrayExtensions.getLength(payload);
        if (bufferProvider == null) {
            super.setBuffer(DataBuffer.allocate(bufferLength));
        } else {
            super.setBuffer(bufferProvider.invoke(bufferLength));
            // Only a buffer supplied by the provider gets tryKeep; one allocated here does not.
            getBuffer().tryKeep();
        }
        super.setVersion(0);
        super.setPacketType(WssPacketType.SignallingMessage);
        this.setPayloadBytes(payload);
    }

    public static WssSignallingMessage parseBuffer(DataBuffer buffer) {
        return new WssSignallingMessage(buffer);
    }

    private static int _bufferOverheadNominal = 5;
    private static int _payloadIndex = 5;
    private static int _payloadLengthIndex = 2;

    DataBuffer getBuffer() { return super.getBuffer(); }

    public DataBuffer getInternalBuffer() { return this.getBuffer(); }

    public Message getMessage() {
        if (this.getPayload() == null)
            return null;
        else
            return Message.fromJson(Utf8.decode(this.getPayload()));
    }

    public DataBuffer getPayload() {
        int payloadLength = getBuffer().read24(_payloadLengthIndex);
        return getBuffer().subset(_payloadIndex, payloadLength);
    }

    void setBuffer(DataBuffer value) { super.setBuffer(value); }

    /**
     * Writes the payload and then its length. The buffer is not resized, so the value must fit
     * after byte 5.
     */
    public void setPayload(DataBuffer value) {
        getBuffer().write(value, _payloadIndex);
        getBuffer().write24(value.getLength(), _payloadLengthIndex);
    }

    public void setPayloadBytes(byte[] value) {
        getBuffer().writeBytes(value, _payloadIndex);
        getBuffer().write24(ArrayExtensions.getLength(value), _payloadLengthIndex);
    }
}
