package fm.liveswitch;

/// <summary>
/// Ping messages are used to check the liveness of a connection.
/// </summary>
public class WssPingMessage {

    private String __transactionId;

    public WssPingMessage(String transactionId) {
        __transactionId = transactionId;
    }

    public static WssPingMessage parse(String text){
        String pingString = CommonConstants.obtainPingString();
        if(!text.startsWith(pingString)){
            return null;
        }
        if (StringExtensions.getLength(text) > StringExtensions.getLength(pingString)) {
            return new WssPingMessage(text.substring(StringExtensions.getLength(pingString) + 1));
        }
        return new WssPingMessage("");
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
        // A null or empty id is written as the bare ping string, matching what parse accepts.
        if (getTransactionId() != null && StringExtensions.getLength(getTransactionId()) > 0) {
            return StringExtensions.concat(CommonConstants.obtainPingString(), "@", getTransactionId());
        }
        else {
            return CommonConstants.obtainPingString();
        }
    }

}
