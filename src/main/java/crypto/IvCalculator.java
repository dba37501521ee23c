package crypto;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Secure messaging IV: the send sequence counter encrypted with KEnc (AES-ECB, one block).
 */
public class IvCalculator {
    private final BlockCipher cipher = AESEngine.newInstance();

    public void init(KeyParameter kEnc) {
        cipher.init(true, kEnc);
    }

    public EncodedDate calculate(EncodedDate ssc) {
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.processBlock(ssc.getBytes(), 0, iv, 0);
        return DataField.of(iv);
    }
}
