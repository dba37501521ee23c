package app.random;

/**
 * Provider for entropy sources.
 */
public interface EntropySourceProvider
{
    /**
     * Get an entropy source.
     *
     * @param bitsRequired size (in bits) of entropy required.
     * @return an EntropySource
     */
    EntropySource get(final int bitsRequired);
}
