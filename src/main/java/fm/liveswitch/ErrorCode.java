/*
 * Kinds of failure reported for WebSocket media connections, carried by Error.
 */
package fm.liveswitch;

public enum ErrorCode {
    WebSocketMediaServerRejectedConnectionTerminally,
    WebSocketMediaServerChannelVideoStreamCapacityReached,
    WebSocketMediaClientFailure,
    WebSocketMediaServerToMediaServerError
}
