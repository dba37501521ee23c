/*
 * Video source contract: a media output of video frames and video formats.
 */
package fm.liveswitch;

public interface IVideoOutput extends IMediaOutput<VideoFrame, VideoFormat> {
}
