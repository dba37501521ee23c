package crypto;

import org.bouncycastle.crypto.paddings.BlockCipherPadding;

import java.util.Arrays;

public final class PaddingUtil {
    private PaddingUtil() {
    }

    /**
     * Pads data to the next multiple of blockSize; data already aligned gets a whole block.
     */
    public static byte[] pad(byte[] data, BlockCipherPadding padding, int blockSize) {
        byte[] padded = Arrays.copyOf(data, (data.length / blockSize + 1) * blockSize);
        padding.addPadding(padded, data.length);
        return padded;
    }
}
