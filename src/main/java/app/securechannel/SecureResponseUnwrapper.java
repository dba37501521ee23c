/*
 * Verifies and unwraps a secure-messaging response. process() first advances the shared counter so
 * the response SSC becomes current, then rejects status words 6987 and 6988. It parses the
 * response data as an optional cryptogram object, a processing-status object and a checksum
 * object. The inner status must equal the outer status word, and the checksum must match a MAC
 * over the cryptogram and status objects before any decryption. The result is a ResponseApdu with
 * the outer status word and the decrypted data, if there is any.
 */
package app.securechannel;

import card.apdu.DataProcessException;
import card.apdu.EncodedDate;
import card.apdu.ApduResponse;
import card.apdu.ResponseApdu;
import card.apdu.ResponseProcessor;

import dataobjects.ChecksumObject;
import dataobjects.CryptogramObject;
import dataobjects.ProcessingStatusObject;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.RuntimeCryptoException;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Encodable;

import java.io.IOException;
import java.util.Objects;

import java.util.Optional;

class SecureResponseUnwrapper implements ResponseProcessor {
    private final SecureMessagingCodec codec;

    SecureResponseUnwrapper(SecureMessagingCodec codec) {
        this.codec = codec;
    }

    private void checkStatusWord(short sw) throws DataProcessException {
        // Only these two codes are rejected outright; every other status word goes on to parsing,
        // which then requires data.
        if (sw == (short) 0x6987) {
            throw new DataProcessException("Missing SM Data");
        } else if (sw == (short) 0x6988) {
            throw new DataProcessException("Invalid SM Data");
        }
    }

    private void checkProcessingStatus(ApduResponse plainRpdu, ProcessingStatusObject processingStatus) throws DataProcessException {
        if (processingStatus.getStatus() != plainRpdu.getStatusWord()) {
            throw new DataProcessException("Invalid ProcessingStatus");
        }
    }

    /**
     * Recomputes the MAC with the current SSC, so process() must have advanced the counter first;
     * e.g. after a command sent with SSC 1, the response is checked with SSC 2.
     */
    private ChecksumObject computeExpectedMac(Optional cardAccess, Encodable processingStatus) throws IOException {

        if (cardAccess.isPresent()) {
            return codec.computeMac(codec.getCounter().getCurrent(), Arrays.concatenate(((CryptogramObject) cardAccess.get()).getEncoded(), processingStatus.getEncoded()));
        }

        return codec.computeMac(codec.getCounter().getCurrent(), processingStatus.getEncoded());
    }

    private EncodedDate decryptCryptogram(CryptogramObject cryptogram) throws DataProcessException {
        try {
            return codec.decryptData(cryptogram);
        } catch (RuntimeCryptoException | InvalidCipherTextException e) {
            throw new DataProcessException("Error while decrypting cryptogram", e);
        }
    }

    private ResponseApdu parseResponse(ApduResponse plainRpdu) throws DataProcessException {

        byte[] smData = (byte[]) plainRpdu.getData().orElseThrow(() -> new DataProcessException("SM Data is missing"));


        Optional cardAccess;
        ProcessingStatusObject processingStatus;
        ChecksumObject cc;
        try (ASN1InputStream ais = new ASN1InputStream(smData)) {
            final ASN1Primitive asn1 = ais.readObject();
            final int tagNo = ASN1TaggedObject.getInstance(asn1).getTagNo();
            // Tag 7 marks an encrypted data object; without it the first object must be the
            // processing status.
            if (tagNo == 0x7) {
                cardAccess = Optional.of(CryptogramObject.getInstance(asn1));
                processingStatus = ProcessingStatusObject.getInstance(ais.readObject());
            } else {
                cardAccess = Optional.empty();
                processingStatus = ProcessingStatusObject.getInstance(asn1);
            }
            cc = ChecksumObject.getInstance(ais.readObject());
            // Trailing bytes after the checksum make the whole response invalid.
            if (ais.available() > 0) {
                throw new DataProcessException("Extra data detected in stream");
            }
        } catch (IOException e) {
            throw new DataProcessException("Error while parsing sm data", e);
        }

        checkProcessingStatus(plainRpdu, processingStatus);

        // The checksum is verified before decryption, so no cryptogram is decrypted unless its MAC
        // matched.
        verifyChecksum(cardAccess, processingStatus, cc);


        if (cardAccess.isPresent()) {
            final CryptogramObject encryptedRpdu = (CryptogramObject) cardAccess.get();
            cardAccess = Optional.of(decryptCryptogram(encryptedRpdu).getBytes());
        } else {
            cardAccess = Optional.empty();
        }

        // Data is empty when no cryptogram object was present.
        return ResponseApdu.builder().statusWord(plainRpdu.getStatusWord()).data(cardAccess).build();
    }

    @Override
    public final Object process(ApduResponse response) throws DataProcessException {

        // Advancing before any check keeps the counter in step even when this response is later
        // rejected.
        codec.getCounter().advance();
        checkStatusWord(response.getStatusWord());
        return parseResponse(response);
    }

    void verifyChecksum(Optional cardAccess, ProcessingStatusObject processingStatus, ChecksumObject cc) throws DataProcessException {
        try {
            final ChecksumObject expectedMac = computeExpectedMac(cardAccess, processingStatus);
            if (!Objects.equals(cc, expectedMac)) {
                throw new DataProcessException("Invalid cryptographic checksum");
            }
        } catch (IOException e) {
            throw new DataProcessException("Failed to create checksum", e);
        }
    }

}
