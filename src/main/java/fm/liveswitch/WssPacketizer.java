/*
 * Wraps encoded audio or video frame bytes in a WssMediaPacket; the video form also carries the
 * frame's width and height.
 */
package fm.liveswitch;

class WssPacketizer {

    public WssPacketizer(){}

    public WssMediaPacket processAudioFrame(int ssrc, byte[] frame, long synchSource) {
        return new WssMediaPacket(frame, ssrc, synchSource);
    }
    public WssMediaPacket processVideoFrame(int ssrc, byte[] frame, long synchSource, int width, int height) {
        return new WssMediaPacket(frame, ssrc, synchSource, width, height);
    }

}
