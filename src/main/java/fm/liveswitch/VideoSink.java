/*
 * Base for video renderers: processFrame counts each frame and hands it, with its last buffer, to
 * the subclass's doProcessFrame.
 */
package fm.liveswitch;

/** Shows video frames. */
public abstract class VideoSink {
    private long framesProcessed;

    public abstract String getLabel();

    /**
     * Synchronized, so frames reach doProcessFrame one at a time and the count matches the frames
     * passed on.
     */
    public synchronized void processFrame(VideoFrame frame) {
        framesProcessed++;
        doProcessFrame(frame, frame.getLastBuffer());
    }

    public synchronized long getFramesProcessed() {
        return framesProcessed;
    }

    protected abstract void doProcessFrame(VideoFrame frame, VideoBuffer buffer);
}
