/*
 * Carries nothing, since a successful WebSocket open has no details to pass along.
 */
package fm.liveswitch;

public class WebSocketOpenSuccessArgs {
}
