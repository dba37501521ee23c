/*
 * Plain data holder for one receiver's statistics: byte and packet counts, jitter, round-trip time
 * and the track they belong to. Callers fill every field through setters, and unset numbers stay
 * 0.
 */
package fm.liveswitch;

import java.util.Date;

public class MediaReceiverStats {
    private Date timestamp;
    private int jitter;
    private long bytesReceived;
    private long packetsReceived;
    private int roundTripTime;
    /**
     * Links these counters to the track's own statistics, such as its synchronization sources.
     */
    private MediaTrackStats track;

    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date value) { timestamp = value; }
    public int getJitter() { return jitter; }
    public void setJitter(int value) { jitter = value; }
    public long getBytesReceived() { return bytesReceived; }
    public void setBytesReceived(long value) { bytesReceived = value; }
    public long getPacketsReceived() { return packetsReceived; }
    public void setPacketsReceived(long value) { packetsReceived = value; }
    public int getRoundTripTime() { return roundTripTime; }
    public void setRoundTripTime(int value) { roundTripTime = value; }
    public MediaTrackStats getTrack() { return track; }
    public void setTrack(MediaTrackStats value) { track = value; }
}
