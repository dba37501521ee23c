package app.random;

/**
 * Utility class for helping process EntropySource objects.
 *
 */
public abstract class EntropyUtils
{
    /**
     * This method expects the entropySource to return at least ceil(bitsRequired / 8) bytes in the random array returned from entropySource.getEntropy()
     */
    public static byte[] getEntropyBytes(EntropySource entropySource, int typical)
    {
        byte[] rv = new byte[typical];

        int required = typical * 8;

        // When one sample covers the request it is copied once, and that sample must hold at least
        // typical bytes.
        if (required <= entropySource.entropySize())
        {
            System.arraycopy(entropySource.getEntropy(), 0, rv, 0, rv.length);
        }
        else
        {
            // Otherwise samples are joined and the last one is cut short. For example, 40 bytes
            // from 256-bit samples are 32 + 8.
            int bytesPerSample = entropySource.entropySize() / 8;
            for (int i = 0; i < rv.length; i += bytesPerSample)
            {
                byte[] entropy = entropySource.getEntropy();

                if (entropy.length <= rv.length - i)
                {
                    System.arraycopy(entropy, 0, rv, i, entropy.length);
                }
                else
                {
                    System.arraycopy(entropy, 0, rv, i, rv.length - i);
                }
            }
        }
        return rv;
    }

}
