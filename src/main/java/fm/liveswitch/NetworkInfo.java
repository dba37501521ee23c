package fm.liveswitch;

/** Information about a network; only the id so far. */
public abstract class NetworkInfo extends Info {
}
