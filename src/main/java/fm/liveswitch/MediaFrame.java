/*
 * Carries a frame's buffers together with the synchronization source, capture time and RTP stream
 * id that sources and streams stamp on it.
 */
package fm.liveswitch;

/** A frame of media: its buffers, source and time. */
public abstract class MediaFrame<TBuffer extends MediaBuffer<?>> {
    private final TBuffer[] buffers;
    /**
     * -1 marks a frame that no source has stamped yet; MediaSource.raiseFrame overwrites it.
     */
    private long synchronizationSource = -1;
    /**
     * Defaults to the creation time in 100 ns stopwatch ticks.
     */
    private long systemTimestamp = ManagedStopwatch.getTimestamp();
    private String rtpStreamId;

    protected MediaFrame(TBuffer[] buffers) {
        this.buffers = buffers;
    }

    /**
     * Both accessors assume at least one buffer; an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public TBuffer getBuffer() { return buffers[0]; }
    public TBuffer getLastBuffer() { return buffers[buffers.length - 1]; }
    public long getSynchronizationSource() { return synchronizationSource; }
    public void setSynchronizationSource(long value) { synchronizationSource = value; }
    /** Capture time in 100 ns ticks. */
    public long getSystemTimestamp() { return systemTimestamp; }
    public void setSystemTimestamp(long value) { systemTimestamp = value; }
    public String getRtpStreamId() { return rtpStreamId; }
    public void setRtpStreamId(String value) { rtpStreamId = value; }
}
