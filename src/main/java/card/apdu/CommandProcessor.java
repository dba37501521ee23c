/*
 * Runs one command and returns an untyped result, or throws DataProcessException.
 */
package card.apdu;

public interface CommandProcessor {
    Object process(CommandApdu commandApdu) throws DataProcessException;
}
