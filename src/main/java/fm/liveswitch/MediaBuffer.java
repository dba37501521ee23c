/*
 * Holds a frame's payload as an array of data buffers, along with its format and any RTP headers;
 * getDataBuffer gives the payload as a single buffer.
 */
package fm.liveswitch;

/** The data of a frame: one or more data buffers (several when packetized) in a format. */
public abstract class MediaBuffer<TFormat extends MediaFormat> {
    private DataBuffer[] dataBuffers;
    private TFormat format;
    /**
     * One header per packet; setRtpHeader replaces the whole array with a one-element array.
     */
    private RtpPacketHeader[] rtpHeaders;

    protected MediaBuffer() {
    }

    protected MediaBuffer(DataBuffer[] dataBuffers, TFormat format) {
        this.dataBuffers = dataBuffers;
        this.format = format;
    }

    public TFormat getFormat() { return format; }

    public DataBuffer[] getDataBuffers() { return dataBuffers; }

    /** The data as one buffer; several are joined. */
    public DataBuffer getDataBuffer() {
        // A null or empty array gives null rather than an empty buffer.
        if (dataBuffers == null || dataBuffers.length == 0) {
            return null;
        }
        if (dataBuffers.length == 1) {
            // A lone buffer is returned as is, not copied, so writes to the result change the
            // stored data.
            return dataBuffers[0];
        }
        // Several buffers are copied in order into one new buffer: lengths 3 and 5 give a buffer
        // of 8, written at offsets 0 and 3.
        int length = 0;
        for (DataBuffer b : dataBuffers) {
            length += b.getLength();
        }
        DataBuffer joined = DataBuffer.allocate(length);
        int offset = 0;
        for (DataBuffer b : dataBuffers) {
            joined.write(b, offset);
            offset += b.getLength();
        }
        return joined;
    }

    public void setRtpHeader(RtpPacketHeader header) {
        rtpHeaders = new RtpPacketHeader[] { header };
    }

    public void setRtpHeaders(RtpPacketHeader[] headers) {
        rtpHeaders = headers;
    }

    public RtpPacketHeader[] getRtpHeaders() { return rtpHeaders; }

    boolean getIsPacketized() {
        return false;
    }
}
