/*
 * Gives the fixed type strings for the WebSocket media messages, each a constant to compare with
 * Message.getType.
 */
package fm.liveswitch;

/** Types of signalling messages. */
public class MessageType {
    public static String getWebSocketMediaStreamInfo() {
        return "webSocketMediaStreamInfo";
    }

    public static String getWebSocketMediaRequest() {
        return "webSocketMediaRequest";
    }

    public static String getUseWebSocketService() {
        return "useWebSocketService";
    }
}
