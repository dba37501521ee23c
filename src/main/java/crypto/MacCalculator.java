/*
 * Computes an AES-CMAC over the data, cut to 64 bits; the prepare hook lets subclasses reshape the
 * input first.
 */
package crypto;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES-CMAC cut to 8 bytes, as secure messaging and the PACE authentication token use it.
 */
public class MacCalculator {
    private static final int MAC_SIZE_BITS = 64;

    private final KeyParameter key;

    public MacCalculator(KeyParameter key) {
        this.key = key;
    }

    /**
     * The AES block size in bytes, which PaddedMacCalculator pads to.
     */
    public int getBlockSize() {
        return 16;
    }

    public EncodedDate calculate(EncodedDate data) {
        // A new CMac on each call means no input carries over between calls; 64 bits gives 8-byte
        // results.
        CMac cmac = new CMac(AESEngine.newInstance(), MAC_SIZE_BITS);
        cmac.init(key);
        byte[] input = prepare(data.getBytes());
        cmac.update(input, 0, input.length);
        byte[] out = new byte[cmac.getMacSize()];
        cmac.doFinal(out, 0);
        return DataField.of(out);
    }

    protected byte[] prepare(byte[] data) {
        return data;
    }
}
