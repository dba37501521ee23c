package kdf;

import app.pace.PaceCipherSuite;
import card.apdu.DataField;
import card.apdu.EncodedDate;
import pace.Secret;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Key derivation of BSI TR-03110: H(K || counter), counter as 32-bit big endian; SHA-1 for
 * 128-bit keys, SHA-256 for longer ones; the hash is cut to the key length.
 */
public class KeyDerivation {
    public EncodedDate deriveKey(Secret secret, int counter, PaceCipherSuite cipherSuite) {
        int keyLength = cipherSuite.getKeyLength();
        Digest digest = keyLength <= 16 ? new SHA1Digest() : new SHA256Digest();
        byte[] input = ByteBuffer.allocate(secret.getBytes().length + 4).put(secret.getBytes()).putInt(counter).array();
        digest.update(input, 0, input.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return DataField.of(Arrays.copyOf(hash, keyLength));
    }
}
