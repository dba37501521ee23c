/*
 * Encrypts and decrypts with AES-CBC and the given padding, under a key and IV that init sets and
 * that must be set before either call.
 */
package crypto;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * AES-CBC with the given padding.
 */
public class PaddedCipher {
    private final BlockCipherPadding padding;
    private KeyParameter key;
    /**
     * The same IV is reused for every call until init sets a new one.
     */
    private byte[] iv;

    public PaddedCipher(BlockCipherPadding padding) {
        this.padding = padding;
    }

    public void init(KeyParameter key, EncodedDate iv) {
        this.key = key;
        this.iv = iv.getBytes();
    }

    public EncodedDate encrypt(EncodedDate data) throws InvalidCipherTextException {
        return run(true, data.getBytes());
    }

    public EncodedDate decrypt(EncodedDate data) throws InvalidCipherTextException {
        return run(false, data.getBytes());
    }

    private EncodedDate run(boolean encrypt, byte[] input) throws InvalidCipherTextException {
        // A fresh cipher per call keeps the CBC chaining of one message from running into the
        // next.
        var cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()), padding);
        cipher.init(encrypt, new ParametersWithIV(key, iv));
        // getOutputSize is an upper bound, so the result is trimmed to the bytes written. Example:
        // encrypting 20 bytes gives 32, and decrypting those 32 gives back 20 once the padding is
        // removed.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, out, 0);
        // On decrypt, doFinal throws InvalidCipherTextException when the padding in the last block
        // is invalid.
        length += cipher.doFinal(out, length);
        return DataField.of(java.util.Arrays.copyOf(out, length));
    }
}
