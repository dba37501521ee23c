package eid.client2;

/**
 * Adds the ends of the authentication process: card lost for good, connection error.
 */
public interface ExtendedStatusListener extends StatusListener {
    /** The card was lost and cannot be recovered. */
    void onCardUnrecoverablyLost();

    /** The connection to the eID server failed. */
    void onConnectionError();
}
