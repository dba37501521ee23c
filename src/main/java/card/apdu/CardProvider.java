/*
 * Supplies a CommandProcessor and exposes reconnect and close for the underlying card connection.
 */
package card.apdu;

public interface CardProvider {
    CommandProcessor getCommandProcessor();

    void reconnect();

    void close();
}
