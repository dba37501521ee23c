/*
 * The target frame rate, width, height and size read the current config on every call, so
 * setConfig changes them immediately; config must not be null when they are called. input holds
 * the selected SourceInput, and subclasses supply the list of available inputs through getInputs
 * as a Future.
 */
package fm.liveswitch;

/** A camera: raises video frames of its configured size and rate from the selected input. */
public abstract class CameraSourceBase extends MediaSource<VideoFrame, VideoFormat> implements IVideoOutput {
    private VideoConfig config;
    private SourceInput input;

    public CameraSourceBase(VideoFormat outputFormat, VideoConfig config) {
        super(outputFormat);
        this.config = config;
    }

    public VideoConfig getConfig() { return config; }
    public void setConfig(VideoConfig value) { config = value; }
    public SourceInput getInput() { return input; }
    public void setInput(SourceInput value) { input = value; }

    public double getTargetFrameRate() { return config.getFrameRate(); }
    public int getTargetOutputWidth() { return config.getWidth(); }
    public int getTargetOutputHeight() { return config.getHeight(); }
    public Size getTargetSize() { return config.getSize(); }

    public abstract Future<SourceInput[]> getInputs();
}
