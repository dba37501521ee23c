/*
 * A named media format whose clock rate, channel count and byte order are all fixed at
 * construction.
 */
package fm.liveswitch;

public class AudioFormat extends MediaFormat {
    private final int clockRate;
    private final int channelCount;
    private final boolean littleEndian;

    public AudioFormat(String name, int clockRate, int channelCount, boolean littleEndian) {
        super(name);
        this.clockRate = clockRate;
        this.channelCount = channelCount;
        this.littleEndian = littleEndian;
    }

    public int getClockRate() { return clockRate; }
    public int getChannelCount() { return channelCount; }
    public boolean getLittleEndian() { return littleEndian; }

    /**
     * Creates a new AudioConfig object on each call from the two stored values; the byte order is
     * not carried over.
     */
    public AudioConfig getConfig() {
        return new AudioConfig(clockRate, channelCount);
    }
}
