package de.valvidex.android.eid.models;

public final class Card {
    private final boolean deactivated;
    /**
     * Unlike the other fields, inoperative is not final, and it starts false.
     */
    private boolean inoperative;
    private final int retryCounter;

    // Defaults assigned in the constructor so deserialized values are not inlined away
    public Card() {
        deactivated = true;
        // -1 holds until the field is overwritten, so callers of getRetryCounter must not treat it
        // as a real count.
        retryCounter = -1;
    }

    public final int getRetryCounter() {
        return retryCounter;
    }

    public String toString() {
        return "Card(deactivated=" + deactivated + ", inoperative=" + inoperative + ", retryCounter=" + retryCounter + ")";
    }
}
