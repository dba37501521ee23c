/*
 * The result of a close, carrying its close status code; the no-argument constructor gives 1000, a
 * normal closure.
 */
package fm.liveswitch;

public class WebSocketCloseCompleteArgs {
    private final Integer statusCode;

    public WebSocketCloseCompleteArgs() {
        this(1000);
    }

    public WebSocketCloseCompleteArgs(int statusCode) {
        this.statusCode = statusCode;
    }

    /** The WebSocket close code. */
    public Integer getStatusCode() { return statusCode; }
}
