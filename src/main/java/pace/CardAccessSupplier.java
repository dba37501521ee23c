package pace;

import java.util.Optional;

import app.card.CallbackException;

/**
 * Supplies the CHAT for PACE once the card is there; asking the user for it may fail.
 */
@FunctionalInterface
public interface CardAccessSupplier {
    Optional get() throws CallbackException;
}
