/*
 * Negotiation states of a session, from New through the offer exchange to Stable or Closed.
 */
package fm.liveswitch;

public enum SignallingState {
    New, HaveLocalOffer, HaveRemoteOffer, Stable, Closed
}
