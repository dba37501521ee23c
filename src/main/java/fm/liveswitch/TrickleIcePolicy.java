/*
 * Trickle ICE modes: full, half, or not supported.
 */
package fm.liveswitch;

public enum TrickleIcePolicy {
    FullTrickle, HalfTrickle, NotSupported
}
