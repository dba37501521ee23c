package fm.liveswitch;

/** Error codes a gateway reply may carry. */
public class ErrorType {
    public static int getServerNoWebSocketMediaServersAvailable() {
        return 1;
    }

    public static int getWebSocketServiceForbidden() {
        return 2;
    }
}
