/*
 * Groups a stream's statistics: per-receiver and per-sender arrays plus transport statistics, all
 * set by callers; fields left unset stay null.
 */
package fm.liveswitch;

public class MediaStreamStats {
    private MediaReceiverStats[] receivers;
    private MediaSenderStats[] senders;
    private TransportStats transport;

    public MediaReceiverStats[] getReceivers() { return receivers; }
    public void setReceivers(MediaReceiverStats[] value) { receivers = value; }
    public MediaSenderStats[] getSenders() { return senders; }
    public void setSenders(MediaSenderStats[] value) { senders = value; }
    public TransportStats getTransport() { return transport; }
    public void setTransport(TransportStats value) { transport = value; }
}
