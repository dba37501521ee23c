package fm.liveswitch;

public class AudioFrame extends MediaFrame<AudioBuffer> {
    private final double duration;

    /** A frame of the given duration in milliseconds (-1 when unknown). */
    public AudioFrame(double duration, AudioBuffer buffer) {
        super(new AudioBuffer[] { buffer });
        this.duration = duration;
    }

    public double getDuration() { return duration; }
}
