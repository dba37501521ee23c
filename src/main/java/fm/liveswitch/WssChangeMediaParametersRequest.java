/*
 * Builds and reads a ten-byte change-media-parameters request for one stream. The constructor
 * fills the header through WssPacket and zeroes every option, setters write single fields in
 * place, and parseBuffer wraps a received buffer for the getters. A zero width, height, frame rate
 * or bitrate, or a zero enable or mute code, means that item is not being changed.
 */
package fm.liveswitch;

class WssChangeMediaParametersRequest extends WssPacket {
    /**
     * Total buffer size handed to the allocator: width at offsets 2 to 3, height at 4 to 5, frame
     * rate at 6, and the enable, mute and bitrate fields all starting at byte 7.
     */
    private static int _bufferOverhead = 10;

    private WssChangeMediaParametersRequest(DataBuffer buffer) {
        setBuffer(buffer);
    }

    WssChangeMediaParametersRequest(int streamId) {
        this(streamId, null);
    }

    /**
     * When allocateDataBuffer is given it is called with the buffer size, so a caller can supply
     * its own buffer; otherwise DataBuffer.allocate makes one.
     */
    WssChangeMediaParametersRequest(int streamId, IFunction1<Integer, DataBuffer> allocateDataBuffer) {

        // data buffer
        setBuffer(allocateDataBuffer == null ? DataBuffer.allocate(_bufferOverhead) : allocateDataBuffer.invoke(_bufferOverhead));

        // header
        super.setVersion(0);
        super.setPacketType(WssPacketType.ChangeMediaParametersRequest);
        super.setStreamId(streamId);

        // options
        setFrameRate(0);
        // Zeroing each option starts the request with no change asked for; callers then set only
        // the items they want changed.
        setBitrate(0);
        setWidth(0);
        setHeight(0);
        setEnableCode(0);
        setMuteCode(0);
    }

    /**
     * Enable code: 0 no change, 1 enable, 2 disable, as tested by the three enable getters below.
     */
    private int getEnableCode() {
        return getBuffer().read2(7, 2);
    }

    /**
     * Mute code: 0 no change, 1 mute, 2 unmute; it shares byte 7 with the enable code and the
     * bitrate, told apart by the second argument.
     */
    private int getMuteCode() {
        return getBuffer().read2(7, 0);
    }

    /**
     * Wraps the buffer as is; nothing here checks its length or packet type.
     */
    public static WssChangeMediaParametersRequest parseBuffer(DataBuffer buffer) {
        return new WssChangeMediaParametersRequest(buffer);
    }

    private void setEnableCode(int value) {
        getBuffer().write2(value, 7, 2);
    }

    private void setMuteCode(int value) {
        getBuffer().write2(value, 7, 0);
    }

    public int getBitrate() {
        return getBuffer().read20(7, 4);
    }

    /**
     * Like the other change-request getters, this treats any non-zero value as a requested change.
     */
    public boolean getBitrateChangeRequest() {
        return getBitrate() != 0;
    }

    DataBuffer getBuffer() {
        return super.getBuffer();
    }

    public boolean getDisableRequested() {
        return getEnableCode() == 2;
    }

    public boolean getEnableChangeRequest() {
        return getEnableCode() != 0;
    }

    public boolean getEnableRequested() {
        return getEnableCode() == 1;
    }

    public int getFrameRate() {
        return getBuffer().read8(6);
    }

    public boolean getFrameRateChangeRequest() {
        return getFrameRate() != 0;
    }

    public int getHeight() {
        return getBuffer().read16(4);
    }

    public boolean getHeightChangeRequest() {
        return getHeight() != 0;
    }

    public boolean getMuteChangeRequest() {
        return getMuteCode() != 0;
    }

    public boolean getMuteRequested() {
        return getMuteCode() == 1;
    }

    public boolean getUnmuteRequested() {
        return getMuteCode() == 2;
    }

    public int getWidth() {
        return getBuffer().read16(2);
    }

    public boolean getWidthChangeRequest() {
        return getWidth() != 0;
    }

    public void setBitrate(int value) {
        getBuffer().write20(value, 7, 4);
    }

    void setBuffer(DataBuffer value) {
        super.setBuffer(value);
    }

    public void setDisableRequested(boolean value) {
        // Either value records a change: false writes code 1, so clearing the disable flag asks to
        // enable rather than leaving the state alone.
        if (value) {
            setEnableCode(2);
        } else {
            setEnableCode(1);
        }
    }

    public void setEnableRequested(boolean value) {
        // Mirror of setDisableRequested: false writes code 2, a disable request.
        if (value) {
            setEnableCode(1);
        } else {
            setEnableCode(2);
        }
    }

    public void setFrameRate(int value) {
        getBuffer().write8(value, 6);
    }

    public void setHeight(int value) {
        getBuffer().write16(value, 4);
    }

    public void setMuteRequested(boolean value) {
        // False writes code 2, an unmute request, not a return to no change.
        if (value) {
            setMuteCode(1);
        } else {
            setMuteCode(2);
        }
    }

    public void setUnmuteRequested(boolean value) {
        // mute code 2 means unmute requested; false leaves the code unchanged
        if (value) {
            setMuteCode(2);
        }
    }

    public void setWidth(int value) {
        getBuffer().write16(value, 2);
    }
}
