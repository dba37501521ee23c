/*
 * Three-byte STUN response packet with version 0 and its response type, carrying a 16-bit
 * transaction id at bytes 1 and 2. parseBuffer wraps a received buffer, and getTransactionId reads
 * the id back from it.
 */
package fm.liveswitch;

class WssStunResponse extends WssPacket {
    private WssStunResponse(DataBuffer buffer) {
        super.setBuffer(buffer);
    }

    public WssStunResponse(int transactionId) {
        this(transactionId, null);
    }

    public WssStunResponse(int transactionId, IFunction1<Integer, DataBuffer> bufferProvider) {
        super.setBuffer(bufferProvider == null ? DataBuffer.allocate(_bufferOverhead) : bufferProvider.invoke(_bufferOverhead));
        super.setVersion(0);
        super.setPacketType(WssPacketType.StunResponse);
        this.setTransactionId(transactionId);
    }

    public static WssStunResponse parseBuffer(DataBuffer buffer) {
        return new WssStunResponse(buffer);
    }

    private static int _bufferOverhead = 3;
    /**
     * 65535, the largest value that fits the two bytes the id is written into.
     */
    public static int _maxTransactionId = (1 << 16) - 1;

    DataBuffer getBuffer() { return super.getBuffer(); }

    public int getTransactionId() { return getBuffer().read16(1); }

    void setBuffer(DataBuffer value) { super.setBuffer(value); }

    /**
     * Checked before writing, so 65536 throws and leaves the buffer untouched. The thrown
     * exception wraps a plain Exception that names the value.
     */
    public void setTransactionId(int value) {
        if (value > _maxTransactionId)
            throw new RuntimeException(new Exception(StringExtensions.concat("Invalid TransactionId ", IntegerExtensions.toString(value))));
        getBuffer().write16(value, 1);
    }
}
