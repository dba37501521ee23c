package fm.liveswitch;

/** A control message that a media pipeline raises, such as a key frame request. */
public abstract class MediaControlFrame {
}
