/*
 * Options for WebSocket.close: the callback run once closing completes, given the close status
 * code.
 */
package fm.liveswitch;

public class WebSocketCloseArgs {
    private IAction1<WebSocketCloseCompleteArgs> onComplete;

    public IAction1<WebSocketCloseCompleteArgs> getOnComplete() { return onComplete; }
    public void setOnComplete(IAction1<WebSocketCloseCompleteArgs> value) { onComplete = value; }
}
