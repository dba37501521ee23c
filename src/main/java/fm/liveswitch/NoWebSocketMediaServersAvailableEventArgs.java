/*
 * Event data for when no WebSocket media server is available, holding a backoff fixed at
 * construction.
 */
package fm.liveswitch;

public class NoWebSocketMediaServersAvailableEventArgs {
    private final int backoff;

    public NoWebSocketMediaServersAvailableEventArgs(int backoff) {
        this.backoff = backoff;
    }

    /** Milliseconds until the next try. */
    public int getBackoff() {
        return backoff;
    }
}
