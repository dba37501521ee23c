/*
 * Statistics for one track: its id, sample time, frame rate and the synchronization sources
 * feeding it, all set by callers.
 */
package fm.liveswitch;

import java.util.Date;

public class MediaTrackStats {
    private String id;
    private Date timestamp;
    /**
     * MediaSource.processTrackStatsFromOutput sets this to a one-element array holding that
     * source's value.
     */
    private long[] synchronizationSources;
    private long frameRate;

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date value) { timestamp = value; }
    public long[] getSynchronizationSources() { return synchronizationSources; }
    public void setSynchronizationSources(long[] value) { synchronizationSources = value; }
    public long getFrameRate() { return frameRate; }
    public void setFrameRate(long value) { frameRate = value; }
}
