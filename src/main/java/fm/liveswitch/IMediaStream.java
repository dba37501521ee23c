/*
 * Common media stream settings: send bitrate cap, input mute, direction and remote sending.
 */
package fm.liveswitch;

public interface IMediaStream {
    int getMaxSendBitrate();
    void setMaxSendBitrate(int value);
    boolean getInputMuted();
    StreamDirection getDirection();
    boolean getRemoteSend();
}
