/*
 * Mutable holder for a snapshot of one connection: its id, state, timestamp and per-stream stats,
 * each null until set.
 */
package fm.liveswitch;

import java.util.Date;

public class ConnectionStats {
    private String id;
    private ConnectionState state;
    private Date timestamp;
    private MediaStreamStats[] mediaStreams;

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public ConnectionState getState() { return state; }
    public void setState(ConnectionState value) { state = value; }
    /**
     * The Date and the stream array are stored and returned as the same objects, not copies.
     */
    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date value) { timestamp = value; }
    public MediaStreamStats[] getMediaStreams() { return mediaStreams; }
    public void setMediaStreams(MediaStreamStats[] value) { mediaStreams = value; }
}
