package fm.liveswitch;

/** A source of PCM audio frames. */
public abstract class AudioSource extends MediaSource<AudioFrame, AudioFormat> implements IAudioOutput {
    private boolean forceTimestampReset;

    public AudioSource(AudioFormat outputFormat) {
        super(outputFormat);
    }

    public AudioConfig getConfig() {
        return getOutputFormat().getConfig();
    }

    public void setForceTimestampReset(boolean value) { forceTimestampReset = value; }

    /** Milliseconds of 16-bit PCM in the given number of bytes. */
    protected double calculateDuration(int bytes) {
        AudioFormat format = getOutputFormat();
        return bytes * 1000.0 / (2.0 * format.getChannelCount() * format.getClockRate());
    }
}
