/*
 * Describes one command: encoded bytes, response handler, transfer case, length mode and CLA mode.
 */
package card.apdu;

public interface CommandApdu {
    EncodedDate getBytes();

    ResponseProcessor getResponseHandler();

    TransferState getCase();

    boolean isExtendedLength();

    SecureMessagingMode getCla();
}
