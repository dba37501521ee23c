/*
 * Settings and callbacks for WebSocket.open. onSuccess runs when the socket opens, and onFailure
 * when it fails before opening. onStreamFailure runs when an open socket fails, or when the server
 * closes it without close having been called. onReceive gets every binary message before the relay
 * port, if set, posts it on. Headers go on the upgrade request with null values skipped, and
 * keepAliveInterval sets the ping period.
 */
package fm.liveswitch;

public class WebSocketOpenArgs {
    private IAction1<WebSocketOpenSuccessArgs> onSuccess;
    private IAction1<WebSocketOpenFailureArgs> onFailure;
    private IAction1<WebSocketStreamFailureArgs> onStreamFailure;
    private IAction1<WebSocketReceiveArgs> onReceive;
    private ManagedConcurrentDictionary<String, String> headers;
    private Object sender;
    /**
     * The port posts each received binary message to the other end of its relay.
     */
    private RelayPort relayPort;
    private int streamTimeout;
    private int keepAliveInterval;

    public IAction1<WebSocketOpenSuccessArgs> getOnSuccess() { return onSuccess; }
    public void setOnSuccess(IAction1<WebSocketOpenSuccessArgs> value) { onSuccess = value; }
    public IAction1<WebSocketOpenFailureArgs> getOnFailure() { return onFailure; }
    public void setOnFailure(IAction1<WebSocketOpenFailureArgs> value) { onFailure = value; }
    public IAction1<WebSocketStreamFailureArgs> getOnStreamFailure() { return onStreamFailure; }
    public void setOnStreamFailure(IAction1<WebSocketStreamFailureArgs> value) { onStreamFailure = value; }
    public IAction1<WebSocketReceiveArgs> getOnReceive() { return onReceive; }
    public void setOnReceive(IAction1<WebSocketReceiveArgs> value) { onReceive = value; }
    public ManagedConcurrentDictionary<String, String> getHeaders() { return headers; }
    public void setHeaders(ManagedConcurrentDictionary<String, String> value) { headers = value; }
    public Object getSender() { return sender; }
    public void setSender(Object value) { sender = value; }
    public RelayPort getRelayPort() { return relayPort; }
    public void setRelayPort(RelayPort value) { relayPort = value; }
    /** Milliseconds without data after which the stream fails; 0 = never. */
    public int getStreamTimeout() { return streamTimeout; }
    public void setStreamTimeout(int value) { streamTimeout = value; }
    /** Milliseconds between keep-alive pings; 0 = none. */
    public int getKeepAliveInterval() { return keepAliveInterval; }
    public void setKeepAliveInterval(int value) { keepAliveInterval = value; }
}
