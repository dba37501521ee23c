package app.cardaccess;

import card.apdu.CommandProcessor;

/**
 * An optional handler that is given each card as soon as it is found.
 */
public interface CardAccess {
    boolean isCardHandlerAvailable();

    CardHandler getCardHandler();

    interface CardHandler {
        void handle(CommandProcessor card);
    }
}
