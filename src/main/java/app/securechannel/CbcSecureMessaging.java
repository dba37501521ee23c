/*
 * Encrypts command data and decrypts response cryptograms under KEnc, and builds the MAC
 * calculator under KMac that the inherited helpers use. Every cipher gets an IV that IvCalculator,
 * keyed with KEnc, derives from an SSC of the shared counter. The command encoder and the response
 * unwrapper advance that counter between the two directions.
 */
package app.securechannel;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import crypto.IvCalculator;
import crypto.PaddedCipher;
import crypto.PaddedMacCalculator;

import dataobjects.CryptogramObject;

import org.bouncycastle.crypto.InvalidCipherTextException;

class CbcSecureMessaging extends SecureMessagingCodec {
    private final SscCounter counter;
    private final IvCalculator cipher;
    private final SessionKeys keys;

    CbcSecureMessaging(final SessionKeys keys) {
        this(keys, new SscCounter());
    }

    CbcSecureMessaging(final SessionKeys keys, final SscCounter counter) {
        mac = new PaddedMacCalculator(keys.getKMac(), padding);
        this.keys = keys;
        this.counter = counter;

        cipher = new IvCalculator();
        cipher.init(keys.getKEnc());
    }

    private PaddedCipher createCipher(EncodedDate ssc) {
        final PaddedCipher encryptor = new PaddedCipher(padding);
        encryptor.init(keys.getKEnc(), cipher.calculate(ssc));
        return encryptor;
    }

    @Override
    CryptogramObject encryptData(byte[] clearText) throws InvalidCipherTextException {
        // Uses the next SSC because encoding runs before the counter is advanced; the MAC for the
        // same command reads this same value.
        final EncodedDate ssc = counter.getNext();
        EncodedDate crt = createCipher(ssc).encrypt(DataField.of(clearText));


        return new CryptogramObject(crt);
    }

    @Override
    EncodedDate decryptData(CryptogramObject cryptogram) throws InvalidCipherTextException {

        // The response unwrapper advances the counter before decrypting, so current already holds
        // the response SSC here.
        EncodedDate ssc = counter.getCurrent();
        return createCipher(ssc).decrypt(cryptogram.getValue());
    }

    @Override
    SscCounter getCounter() {
        return counter;
    }
}
