/*
 * Which ICE candidates to gather: every kind, or relay candidates only.
 */
package fm.liveswitch;

public enum IceGatherPolicy {
    All, Relay
}
