/*
 * Describes VP8 video, with nothing set beyond the codec name.
 */
package fm.liveswitch.vp8;

import fm.liveswitch.VideoFormat;

/** VP8 video. */
public class Format extends VideoFormat {
    public Format() {
        super("VP8");
    }
}
