package fm.liveswitch;

public class WebSocketOpenFailureArgs {
    private final Integer statusCode;
    private final Exception exception;

    public WebSocketOpenFailureArgs(int statusCode, Exception exception) {
        this.statusCode = statusCode;
        this.exception = exception;
    }

    /** HTTP status of the failed handshake, 0 when there was no answer. */
    public Integer getStatusCode() { return statusCode; }
    public Exception getException() { return exception; }
}
