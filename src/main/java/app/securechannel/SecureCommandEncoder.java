/*
 * Converts a plain command APDU into secure-messaging form. encode() swaps the CLA for its secure
 * class. encodeCommand builds a data field of encrypted data, an Le object and a MAC object, with
 * the MAC taken over the header, the cryptogram and the Le object under the next SSC.
 * SecureApduBuilder frames the result, and the counter advances only after encoding succeeds.
 */
package app.securechannel;

import card.apdu.DataProcessException;
import card.apdu.CommandApdu;
import card.apdu.TransferState;
import card.apdu.SecureMessagingMode;

import dataobjects.ChecksumObject;
import dataobjects.LeObject;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.RuntimeCryptoException;
import org.bouncycastle.util.Arrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class SecureCommandEncoder {
    private final SecureMessagingCodec codec;
    private final SecureApduBuilder apduBuilder;

    SecureCommandEncoder(SecureMessagingCodec codec) {
        this.codec = codec;
        this.apduBuilder = new SecureApduBuilder(codec);
    }

    private CommandApdu encodeCommand(byte[] apduMessage, TransferState payload, boolean isExtendedApdu, SecureMessagingMode cla) throws DataProcessException {
        try (ByteArrayOutputStream dataFieldOs = new ByteArrayOutputStream()) {


            try (ByteArrayOutputStream macInputOs = new ByteArrayOutputStream()) {
                if (payload == TransferState.NO_DATA) {
                    // The 4 byte command header (CLA, INS, P1, and P2) without padding.
                    macInputOs.write(apduMessage, 0, 4);
                } else {
                    // Otherwise the header is padded to the MAC block size, so the cryptogram or
                    // Le object that follows starts on a block boundary.
                    macInputOs.write(codec.padData(Arrays.copyOfRange(apduMessage, 0, 4)));
                }


                if (payload == TransferState.SENDING_DATA || payload == TransferState.TRANSCEIVING_DATA) {
                    final byte[] data = extractData(apduMessage, isExtendedApdu, payload == TransferState.TRANSCEIVING_DATA);

                    // Encryption runs before the MAC and both read getNext(), so the cipher IV and
                    // the MAC use the same SSC.
                    final byte[] cryptogram = codec.encryptData(data).getEncoded();
                    dataFieldOs.write(cryptogram);
                    macInputOs.write(cryptogram);
                }

                if (payload == TransferState.RECEIVING_DATA || payload == TransferState.TRANSCEIVING_DATA) {
                    final LeObject le = new LeObject(extractLe(apduMessage, isExtendedApdu));
                    final byte[] data = le.getEncoded();
                    dataFieldOs.write(data);
                    macInputOs.write(data);

                }
                // The MAC object always closes the data field, even for commands with neither data
                // nor Le.
                final ChecksumObject mac = codec.computeMac(codec.getCounter().getNext(), macInputOs.toByteArray());

                dataFieldOs.write(mac.getEncoded());
            }


            return apduBuilder.buildSecureCommand(isExtendedApdu, payload, cla, apduMessage, dataFieldOs.toByteArray());


        } catch (RuntimeCryptoException | IOException | InvalidCipherTextException e) {

            throw new DataProcessException("Failed to create SM APDU data", e);
        }
    }

    /**
     * Data lies after the header and Lc (1 byte short, 3 bytes extended) and before Le when the
     * case has one; e.g. a short 8-byte APDU with Le yields bytes 5 and 6.
     */
    private byte[] extractData(byte[] apduMessage, boolean extendedApdu, boolean containsLe) {
        final byte[] data;
        if (extendedApdu) {
            data = Arrays.copyOfRange(apduMessage, 4 + 3, containsLe ? apduMessage.length - 2 : apduMessage.length);
        } else {
            data = Arrays.copyOfRange(apduMessage, 4 + 1, containsLe ? apduMessage.length - 1 : apduMessage.length);
        }
        return data;
    }

    /**
     * Le is the last byte of a short APDU or the last two bytes of an extended one.
     */
    private byte[] extractLe(byte[] apduMessage, boolean extendedApdu) {
        return extendedApdu ? (Arrays.copyOfRange(apduMessage, (apduMessage.length - 2), apduMessage.length)) : (Arrays.copyOfRange(apduMessage, (apduMessage.length - 1), apduMessage.length));
    }

    /**
     * Maps plain classes to their secure counterparts and keeps secure ones as they are; any other
     * value, null included, raises IllegalArgumentException.
     */
    private SecureMessagingMode toSecureClass(SecureMessagingMode applicationCla) {

        if (applicationCla == SecureMessagingMode.PLAIN) {
            return SecureMessagingMode.SECURE;

        } else if (applicationCla == SecureMessagingMode.PLAIN_CHAINING) {
            return SecureMessagingMode.SECURE_CHAINING;

        } else if (applicationCla == SecureMessagingMode.SECURE || applicationCla == SecureMessagingMode.SECURE_CHAINING) {
            return applicationCla;
        }

        throw new IllegalArgumentException("Invalid CLA");
    }

    CommandApdu encode(CommandApdu unprotectedApdu) throws DataProcessException {

        final byte[] plainApduMessage = unprotectedApdu.getBytes().getBytes();
        final SecureMessagingMode applicationCla = toSecureClass(unprotectedApdu.getCla());
        // The secure CLA is written into the message before encoding, so both the MAC input header
        // and the framed APDU carry it.
        plainApduMessage[0] = applicationCla.getValue();


        final boolean isExtendedApdu = unprotectedApdu.isExtendedLength();
        final CommandApdu protectedCommandApdu = encodeCommand(plainApduMessage, unprotectedApdu.getCase(), isExtendedApdu, applicationCla);
        // Advancing here makes the command SSC current; the response unwrapper advances again, so
        // a response uses the command SSC plus one.
        codec.getCounter().advance();
        return protectedCommandApdu;
    }
}
