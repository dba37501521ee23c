package fm.liveswitch;

/** Part of the WebRTC API; WebSocket media connections do not use it. */
public class RtpPacketHeader {
}
