package fm.liveswitch;

/** Asks the sender for a key frame. */
public class FirControlFrame extends MediaControlFrame {
}
