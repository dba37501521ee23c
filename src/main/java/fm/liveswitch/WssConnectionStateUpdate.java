/*
 * Encodes and reads a connection state change for one connection id. Byte 2 holds the state's
 * assigned value, byte 3 the UTF-8 byte length of the id, and the id bytes follow from offset 4.
 * The packet always uses stream id 0, and parseBuffer wraps a received buffer for the getters.
 */
package fm.liveswitch;

class WssConnectionStateUpdate extends WssPacket {
    /**
     * Fixed part of the size; the id's encoded bytes are added, so an id of "abc" gives 4 + 3 = 7
     * bytes.
     */
    private static int _bufferOverheadMinimal = 4;

    private WssConnectionStateUpdate(DataBuffer buffer) {
        setBuffer(buffer);
    }

    public WssConnectionStateUpdate(String connectionId, ConnectionState state) {
        this(connectionId, state, null);
    }

    /**
     * The buffer is sized from the encoded id before any field is written, so the id bytes fill it
     * exactly to the end.
     */
    public WssConnectionStateUpdate(String connectionId, ConnectionState state, IFunction1<Integer, DataBuffer> allocateDataBuffer) {

        // calculate the buffer size
        byte[] connId = Utf8.encode(connectionId);
        int connId_length = ArrayExtensions.getLength(connId);
        int bufferOverhead = _bufferOverheadMinimal + connId_length; 

        // data buffer
        setBuffer(allocateDataBuffer == null ? DataBuffer.allocate(bufferOverhead) : allocateDataBuffer.invoke(bufferOverhead));

        // header
        super.setVersion(0);
        super.setPacketType(WssPacketType.ConnectionStateUpdate);
        super.setStreamId(0);

        // options
        setState(state);
        // count
        getBuffer().write8(connId_length, 3);
        // string
        getBuffer().writeBytes(connId, 4);
    }

    public static WssConnectionStateUpdate parseBuffer(DataBuffer buffer) {
        return new WssConnectionStateUpdate(buffer);
    }

    private void setConnectionId(String value) {
        byte[] connId = Utf8.encode(value);
        int connId_length = ArrayExtensions.getLength(connId);

        // count
        getBuffer().write8(connId_length, 3);
        // string
        getBuffer().writeBytes(connId, 4);
    }

    DataBuffer getBuffer() {
        return super.getBuffer();
    }

    /**
     * Reads the one-byte length at offset 3, then decodes that many bytes from offset 4 as UTF-8.
     */
    public String getConnectionId() {
        // retrieve the length of the string
        int connectionIdLength = getBuffer().read8(3);
        // retrieve the string
        String connectionId = Utf8.decode(getBuffer().subset(4, connectionIdLength));
        return connectionId;
    }

    /**
     * Maps byte 2 back through ConnectionState.getByAssignedValue, the inverse of setState.
     */
    public ConnectionState getState() {
        return ConnectionState.getByAssignedValue(getBuffer().read8(2));
    }

    void setBuffer(DataBuffer value) {
        super.setBuffer(value);
    }

    public void setState(ConnectionState value) {
        // A null state throws NullPointerException here, before anything is written.
        int connectionState = value.getAssignedValue();
        getBuffer().write8(connectionState, 2);
    }
}
