/*
 * Wraps one Card that this class never assigns, so a new instance holds null.
 */
package de.valvidex.android.eid.models;

public final class CardReader {
    private Card card;

    public final Card getCard() {
        return card;
    }

    public String toString() {
        return "Reader(card=" + card + ")";
    }
}
