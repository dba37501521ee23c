/*
 * Base for the packet types sent over the connection, holding the DataBuffer whose header fields
 * it reads and writes in place. parse reads the packet type from byte 0 and hands the buffer to
 * the matching subclass's parseBuffer. setBuffer must be called before any field getter or setter,
 * since they all dereference that buffer.
 */
package fm.liveswitch;

class WssPacket {

    private DataBuffer __buffer;

    public static WssPacket parse(DataBuffer buffer) {
        // Parse the packet type from the buffer
        // Get the correct type of packet here
        WssPacketType packetType = WssPacketType.getByAssignedValue(buffer.read4(0, 4) + 1);

        if (packetType == WssPacketType.WssMediaPacket) {
            return WssMediaPacket.parseBuffer(buffer);
        }
        else if (packetType == WssPacketType.ChangeMediaParametersRequest) {
            return WssChangeMediaParametersRequest.parseBuffer(buffer);
        }
        else if (packetType == WssPacketType.KeyFrameRequest) {
            return WssKeyFrameRequest.parseBuffer(buffer);
        }
        else if (packetType == WssPacketType.StunRequest) {
            return WssStunRequest.parseBuffer(buffer);
        }
        else if (packetType == WssPacketType.StunResponse) {
            return WssStunResponse.parseBuffer(buffer);
        }
        else if (packetType == WssPacketType.ResetStreamRequest) {
            return WssResetStreamRequest.parseBuffer(buffer);
        }
        else if (packetType == WssPacketType.StreamStateUpdate) {
            return WssStreamStateUpdate.parseBuffer(buffer);
        }
        else if (packetType == WssPacketType.SignallingMessage) {
            return WssSignallingMessage.parseBuffer(buffer);
        }
        else if (packetType == WssPacketType.ConnectionStateUpdate) {
            return WssConnectionStateUpdate.parseBuffer(buffer);
        } else if (packetType == WssPacketType.ChangeMediaParametersResponse) {
            return WssChangeMediaParametersResponse.parseBuffer(buffer);
        } else {
            // Any type without a branch here throws, so a new packet type needs both a subclass
            // and a branch.
            Exception ex = new Exception(StringExtensions.format("WssPacketType {0} does not have a WssPacket subsclass associated with it", packetType.toString()));
            throw new RuntimeException(ex);
        }
    }

    DataBuffer getBuffer() {
        return __buffer;
    }

    public WssPacketType getPacketType() {
        return WssPacketType.getByAssignedValue(__buffer.read4(0, 4) + 1);
    }

    public int getStreamId() {
        // The stream id is a single byte, which is why setStreamId rejects values above 255.
        return __buffer.read8(1);
    }

    public int getVersion() {
        return __buffer.read4(0, 0);
    }

    public void release() {
        DataBuffer buffer = getBuffer();
        if (buffer != null) {
            buffer.free();
        }
    }

    void setBuffer(DataBuffer buffer) {
        __buffer = buffer;
    }

    public void setPacketType(WssPacketType type) {
        int value = type.getAssignedValue();
        // Stored one lower than its assigned value so it fits in four bits; parse and
        // getPacketType add the one back.
        int actualValue = value-1;

        __buffer.write4(actualValue, 0, 4);
    }

    public void setStreamId(int streamId) {
        if (streamId > 255) {
            Exception ex = new Exception(StringExtensions.concat("Invalid StreamId of ", IntegerExtensions.toString(streamId)));
            throw new RuntimeException(ex);
        }

        if (Global.equals(getPacketType(), WssPacketType.StunRequest) && Global.equals(getPacketType(), WssPacketType.StunResponse)) {
            Exception ex = new Exception("Cannot set Stream Id on  WSS Stun Request/Response packets.");
            throw new RuntimeException(ex);
        }

        __buffer.write8(streamId, 1);
    }

    public void setVersion(int version) {
        __buffer.write4(version, 0, 0);
    }

    public WssPacket() {
    }
}
