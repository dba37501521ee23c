package fm.liveswitch.opus;

import fm.liveswitch.AudioFormat;

/** Opus audio, 48 kHz stereo. */
public class Format extends AudioFormat {
    public Format() {
        super("opus", 48000, 2, false);
    }
}
