/*
 * A video frame built from exactly one video buffer.
 */
package fm.liveswitch;

public class VideoFrame extends MediaFrame<VideoBuffer> {
    public VideoFrame(VideoBuffer buffer) {
        super(new VideoBuffer[] { buffer });
    }
}
