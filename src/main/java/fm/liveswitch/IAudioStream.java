/*
 * Marker for audio streams; it adds nothing to the media stream contract.
 */
package fm.liveswitch;

public interface IAudioStream extends IMediaStream {
}
