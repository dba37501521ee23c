package crypto;

import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The secure messaging MAC: the input is padded to whole blocks before the CMAC is taken.
 */
public class PaddedMacCalculator extends MacCalculator {
    private final BlockCipherPadding padding;

    public PaddedMacCalculator(KeyParameter key, BlockCipherPadding padding) {
        super(key);
        this.padding = padding;
    }

    @Override
    protected byte[] prepare(byte[] data) {
        return PaddingUtil.pad(data, padding, getBlockSize());
    }
}
