/*
 * WebSocket contract: open, send and close take argument objects; round-trip time can be read
 * directly or through added listeners.
 */
package fm.liveswitch;

public interface IWebSocket {
    void open(WebSocketOpenArgs args);
    void close(WebSocketCloseArgs args);
    void send(WebSocketSendArgs args);
    boolean getIsOpen();
    int getLastRoundTripTime();
    void addOnLatestRoundTripTime(IAction1<Integer> value);
    void removeOnLatestRoundTripTime(IAction1<Integer> value);
}
