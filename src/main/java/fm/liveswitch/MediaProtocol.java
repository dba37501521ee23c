/*
 * Names the two ways media can travel: RTP or WebSockets.
 */
package fm.liveswitch;

public enum MediaProtocol {
    Rtp, WebSockets
}
