package app.cardaccess;

import card.apdu.CommandProcessor;

/**
 * Waits for a card and gives the link to it.
 */
@FunctionalInterface
public interface CardWait {
    CommandProcessor get();
}
