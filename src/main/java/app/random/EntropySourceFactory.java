package app.random;

import java.security.SecureRandom;

/**
 * Entropy source creator returning seeds generated from the passed in SecureRandom.
 */
public class  EntropySourceFactory
        implements EntropySourceProvider
{
    private final SecureRandom random;
    private final boolean predictionResistant;

    /**
     * Create a new entropy source provider based on the passed in SecureRandom.
     *
     * @param random the SecureRandom to use as the entropy source.
     */
    public EntropySourceFactory(SecureRandom random, boolean predictionResistant)
    {
        this.random = random;
        this.predictionResistant = predictionResistant;
    }

    public EntropySource get(final int bitsRequested)
    {
        return new EntropySource()
        {
            public boolean isPredictionResistant()
            {
                return predictionResistant;
            }

            public byte[] getEntropy()
            {
                if (random instanceof DrbgSecureRandom)
                {
                    // Bits are rounded up to whole bytes, so 256 bits gives 32 bytes and 257 gives
                    // 33. A DrbgSecureRandom is read with nextBytes, because its generateSeed
                    // would draw from its own entropy source instead.
                    byte[] seed = new byte[(bitsRequested + 7) / 8];

                    random.nextBytes(seed);

                    return seed;
                }
                else
                {
                    return random.generateSeed((bitsRequested + 7) / 8);
                }
            }

            public int entropySize()
            {
                return bitsRequested;
            }
        };
    }
}
