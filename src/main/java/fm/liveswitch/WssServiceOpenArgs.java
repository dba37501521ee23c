/*
 * Bundles what opening a WebSocket media connection passes between steps. The four-argument
 * constructor fixes the media-server request message, the requesting connection id, the URL and
 * the token. The gateway sender, gateway request, result promise, no-media-servers callback and
 * its timeout are attached afterwards through setters. The class holds these values and never acts
 * on them.
 */
package fm.liveswitch;

/** What opening a WebSocket media connection needs: the media server's URL and access token. */
public class WssServiceOpenArgs {
    private Message wmsRequestMessage;
    private String requestingConnectionId;
    private String wmsUrl;
    private String wmsAccessToken;
    /**
     * Function that takes a message bound for the gateway and returns a future of the reply
     * message.
     */
    private IFunction1<Message, Future<Message>> sendToGateway;
    private Message gatewayRequestMessage;
    /**
     * Promise typed to Message that travels with the request; nothing in this class resolves or
     * rejects it.
     */
    private Promise<Message> promise;
    private IAction1<NoWebSocketMediaServersAvailableEventArgs> raiseNoWebSocketMediaServersAvailable;
    /**
     * Stays 0 unless set; this class does not interpret the value.
     */
    private int noWebSocketMediaServerTimeout;

    /**
     * Leaves every field null or 0. The first four fields have no setters, so they stay unset on
     * an object built this way.
     */
    public WssServiceOpenArgs() {
    }

    public WssServiceOpenArgs(Message wmsRequestMessage, String requestingConnectionId, String wmsUrl, String wmsAccessToken) {
        this.wmsRequestMessage = wmsRequestMessage;
        this.requestingConnectionId = requestingConnectionId;
        this.wmsUrl = wmsUrl;
        this.wmsAccessToken = wmsAccessToken;
    }

    public Message getWmsRequestMessage() { return wmsRequestMessage; }
    public String getRequestingConnectionId() { return requestingConnectionId; }
    public String getWmsUrl() { return wmsUrl; }
    public String getWmsAccessToken() { return wmsAccessToken; }
    public IFunction1<Message, Future<Message>> getSendToGateway() { return sendToGateway; }
    public void setSendToGateway(IFunction1<Message, Future<Message>> value) { sendToGateway = value; }
    public Message getGatewayRequestMessage() { return gatewayRequestMessage; }
    public void setGatewayRequestMessage(Message value) { gatewayRequestMessage = value; }
    public Promise<Message> getPromise() { return promise; }
    public void setPromise(Promise<Message> value) { promise = value; }
    public IAction1<NoWebSocketMediaServersAvailableEventArgs> getRaiseNoWebSocketMediaServersAvailable() { return raiseNoWebSocketMediaServersAvailable; }
    public void setRaiseNoWebSocketMediaServersAvailable(IAction1<NoWebSocketMediaServersAvailableEventArgs> value) { raiseNoWebSocketMediaServersAvailable = value; }
    public int getNoWebSocketMediaServerTimeout() { return noWebSocketMediaServerTimeout; }
    public void setNoWebSocketMediaServerTimeout(int value) { noWebSocketMediaServerTimeout = value; }
}
