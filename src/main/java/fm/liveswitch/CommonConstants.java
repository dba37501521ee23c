package fm.liveswitch;

/** Text keep-alive strings of the media WebSocket (shared with the media server). */
public class CommonConstants {
    public static String obtainPingString() {
        return "<ping>";
    }

    public static String obtainPongString() {
        return "<pong>";
    }
}
