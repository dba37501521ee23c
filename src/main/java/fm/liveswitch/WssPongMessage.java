package fm.liveswitch;

/// <summary>
/// Pong messages are sent in response when you receive ping messages.
/// </summary>
public class WssPongMessage {

    private String __transactionId;

    /**
     * Copies the ping's transaction id so the pong echoes it back.
     */
    public WssPongMessage(WssPingMessage pingMessage) {
        this.__transactionId = pingMessage.getTransactionId();
    }
    public WssPongMessage(String transactionId) {
        this.__transactionId = transactionId;
    }

    public static WssPongMessage parse(String text){
        String pongString = CommonConstants.obtainPongString();
        if(!text.startsWith(pongString)){
            return null;
        }
        if (StringExtensions.getLength(text) > StringExtensions.getLength(pongString)) {
            return new WssPongMessage(text.substring(StringExtensions.getLength(pongString) + 1));
        }
        return new WssPongMessage("");
    }

    /// <summary>
    /// Gets the transaction ID.
    /// </summary>
    public String getTransactionId(){
        return __transactionId;
    }

    /// <summary>
    /// Gets a string representation of this message.
    /// </summary>
    @Override
    public String toString() {
        // A null or empty id yields the bare pong string; otherwise "@" separates it from the id.
        if (getTransactionId() != null && StringExtensions.getLength(getTransactionId()) > 0) {
            return StringExtensions.concat(CommonConstants.obtainPongString(), "@", getTransactionId());
        }
        else {
            return CommonConstants.obtainPongString();
        }
    }

}
