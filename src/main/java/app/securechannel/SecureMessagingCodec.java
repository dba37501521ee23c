/*
 * Base for secure-messaging codecs. Subclasses supply encryption, decryption and the SSC counter,
 * and they must set mac before padData or computeMac is used. The MAC input is the SSC followed by
 * the data, and padding is one ISO/IEC 7816-4 instance that subclasses also hand to their ciphers
 * and MAC.
 */
package app.securechannel;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import crypto.MacCalculator;
import crypto.PaddingUtil;

import dataobjects.ChecksumObject;
import dataobjects.CryptogramObject;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;

import java.nio.ByteBuffer;

abstract class SecureMessagingCodec {

    final BlockCipherPadding padding = new ISO7816d4Padding();
    MacCalculator mac;

    abstract CryptogramObject encryptData(byte[] clearText) throws InvalidCipherTextException;

    abstract EncodedDate decryptData(CryptogramObject cryptogram) throws InvalidCipherTextException;

    abstract SscState getCounter();

    protected byte[] padData(byte[] data) {
        return PaddingUtil.pad(data, padding, mac.getBlockSize());
    }

    protected ChecksumObject computeMac(EncodedDate ssc, byte[] data) {

        byte[] sscAndData = prependHeader(data, ssc);

        return new ChecksumObject(mac.calculate(DataField.of(sscAndData)));
    }

    /**
     * Example: a 16-byte SSC and 32 data bytes give a 48-byte array, with the SSC first.
     */
    protected byte[] prependHeader(byte[] data, EncodedDate header) {
        final ByteBuffer buf = ByteBuffer.allocate(data.length + header.size());
        buf.put(header.getBytes());
        buf.put(data);
        return buf.array();
    }
}
