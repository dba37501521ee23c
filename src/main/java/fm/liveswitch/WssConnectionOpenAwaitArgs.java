package fm.liveswitch;

/** A connection waiting for a shared WebSocket that is being opened. */
class WssConnectionOpenAwaitArgs {
    private final String requestingConnectionId;
    private final Promise<WssServiceConnection> promise;

    public WssConnectionOpenAwaitArgs(String requestingConnectionId, Promise<WssServiceConnection> promise) {
        this.requestingConnectionId = requestingConnectionId;
        this.promise = promise;
    }

    public String getRequestingConnectionId() { return requestingConnectionId; }
    public Promise<WssServiceConnection> getPromise() { return promise; }
}
