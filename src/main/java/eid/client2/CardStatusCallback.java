package eid.client2;

/**
 * What happens with the card on the NFC reader.
 */
public interface CardStatusCallback {
    void onCardFound();

    void onCardLost();

    void onWaitingForCard();

    void onWrongCard();

    void onCardBlocked();

    void onCardDeactivated();
}
