/*
 * Connectivity states of an ICE connection, from New through to Closed.
 */
package fm.liveswitch;

public enum IceConnectionState {
    New, Checking, Connected, Completed, Failed, Disconnected, Closed
}
