/*
 * Plain data holder for one sender's statistics: byte and packet counts, a PLI count, round-trip
 * time and the track they belong to. Callers fill every field through setters, and unset numbers
 * stay 0.
 */
package fm.liveswitch;

import java.util.Date;

public class MediaSenderStats {
    private Date timestamp;
    private long pliCount;
    private long bytesSent;
    private long packetsSent;
    private int roundTripTime;
    /**
     * Links these counters to the track's own statistics, such as its synchronization sources.
     */
    private MediaTrackStats track;

    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date value) { timestamp = value; }
    public long getPliCount() { return pliCount; }
    public void setPliCount(long value) { pliCount = value; }
    public long getBytesSent() { return bytesSent; }
    public void setBytesSent(long value) { bytesSent = value; }
    public long getPacketsSent() { return packetsSent; }
    public void setPacketsSent(long value) { packetsSent = value; }
    public int getRoundTripTime() { return roundTripTime; }
    public void setRoundTripTime(int value) { roundTripTime = value; }
    public MediaTrackStats getTrack() { return track; }
    public void setTrack(MediaTrackStats value) { track = value; }
}
