/*
 * The four directions a stream may carry: both ways, send only, receive only, or none.
 */
package fm.liveswitch;

public enum StreamDirection {
    SendReceive, SendOnly, ReceiveOnly, Inactive
}
