/*
 * Turns a received response into an untyped result, or throws DataProcessException.
 */
package card.apdu;

public interface ResponseProcessor {
    Object process(ApduResponse responseApdu) throws DataProcessException;
}
