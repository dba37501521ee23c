/*
 * Marker for video streams; it adds nothing to the media stream contract.
 */
package fm.liveswitch;

public interface IVideoStream extends IMediaStream {
}
