package fm.liveswitch;

/** Asks the sender for a key frame. */
public class LrrControlFrame extends MediaControlFrame {
}
