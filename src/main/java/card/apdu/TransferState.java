/*
 * Names the transfer case of a command; CommandApdu.getCase returns one of these four values.
 */
package card.apdu;

public enum TransferState {
    NO_DATA,
    RECEIVING_DATA,
    SENDING_DATA,
    TRANSCEIVING_DATA
}
