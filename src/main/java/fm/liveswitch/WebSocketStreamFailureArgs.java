package fm.liveswitch;

public class WebSocketStreamFailureArgs {
    private final Integer statusCode;
    private final Exception exception;

    public WebSocketStreamFailureArgs(int statusCode, Exception exception) {
        this.statusCode = statusCode;
        this.exception = exception;
    }

    /** The close code of the dropped stream, 0 when there was none. */
    public Integer getStatusCode() { return statusCode; }
    public Exception getException() { return exception; }
}
