/*
 * A mutable holder of transport statistics: an id, the time of the sample and byte counts in each
 * direction; fields stay null or zero until a setter fills them.
 */
package fm.liveswitch;

import java.util.Date;

public class TransportStats {
    private String id;
    private Date timestamp;
    private long bytesReceived;
    private long bytesSent;

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date value) { timestamp = value; }
    public long getBytesReceived() { return bytesReceived; }
    public void setBytesReceived(long value) { bytesReceived = value; }
    public long getBytesSent() { return bytesSent; }
    public void setBytesSent(long value) { bytesSent = value; }
}
