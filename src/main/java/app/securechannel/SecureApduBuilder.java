/*
 * Turns a secure-messaging data field into a full command APDU. It copies the four header bytes,
 * then writes Lc, the data and a zero Le in short or extended form. It attaches a response
 * unwrapper that shares the codec, so responses are checked with the same counter and keys.
 */
package app.securechannel;

import card.apdu.CommandApdu;
import card.apdu.SimpleCommandApdu;
import card.apdu.TransferState;
import card.apdu.DataField;
import card.apdu.EncodedDate;
import card.apdu.SecureMessagingMode;

import java.nio.ByteBuffer;
import java.util.Arrays;

class SecureApduBuilder {
    private final SecureMessagingCodec codec;

    SecureApduBuilder(SecureMessagingCodec codec) {
        this.codec = codec;
    }

    private EncodedDate wrapCommandData(byte[] apduMessage, boolean extendedApdu, byte[] dataField) {
        final ByteBuffer apduData = allocateBuffer(dataField.length, extendedApdu);
        // Command Header
        apduData.put(Arrays.copyOfRange(apduMessage, 0, 4));

        // Lc
        if (extendedApdu) {
            // Extended Lc is a zero byte followed by a two-byte big-endian length.
            apduData.put((byte) 0x0); // Extended APDU
            apduData.putShort((short) dataField.length);
        } else {
            apduData.put((byte) dataField.length);
        }

        // Data
        apduData.put(dataField);

        // Le
        if (extendedApdu) {
            // A zero Le, which ISO/IEC 7816-4 reads as the maximum response length.
            apduData.putShort((short) 0x0);
        } else {
            apduData.put((byte) 0x0); // Le byte
        }
        return DataField.of(apduData.array());
    }

    /**
     * Sizes the buffer exactly: the 4-byte header, the data, then 1+1 bytes of Lc and Le for short
     * or 3+2 for extended; e.g. 10 data bytes give 16 or 19 bytes.
     */
    private ByteBuffer allocateBuffer(int dataLength, boolean extended) {
        final int commandHeaderLength = 4;
        final int extendedApduLc = 3;
        final int extendedApduLe = 2;

        int extendedApduLength = extended ? extendedApduLc : 1;
        extendedApduLength += extended ? extendedApduLe : 1;

        return ByteBuffer.allocate(dataLength + commandHeaderLength + extendedApduLength);
    }

    CommandApdu buildSecureCommand(boolean isExtendedApdu, TransferState secure, SecureMessagingMode cla, byte[] apduMessage, byte[] dataField) {

        final SecureResponseUnwrapper responseUnwrapper = new SecureResponseUnwrapper(codec);

        return SimpleCommandApdu.builder()
                .extendedLength(isExtendedApdu)
                .apduCase(secure)
                .cla(cla)
                .bytes(wrapCommandData(apduMessage, isExtendedApdu, dataField))
                .responseHandler(responseUnwrapper)
                .build();

    }
}
