/*
 * Describes PCM audio whose clock rate and channel count come from the given config.
 */
package fm.liveswitch.pcm;

import fm.liveswitch.AudioConfig;
import fm.liveswitch.AudioFormat;

/** 16-bit little-endian PCM. */
public class Format extends AudioFormat {
    public Format(AudioConfig config) {
        super("pcm", config.getClockRate(), config.getChannelCount(), true);
    }
}
