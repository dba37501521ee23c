/*
 * Anything that yields encoded bytes; size() defaults to the length of getBytes().
 */
package card.apdu;

public interface EncodedDate {
    byte[] getBytes();

    default int size() {
        return getBytes().length;
    }
}
