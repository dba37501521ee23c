package app.random;

/**
 * The EntropySource interface is used by DRBG implementations to acquire their entropy.
 *
 */
public interface EntropySource extends org.bouncycastle.crypto.prng.EntropySource
{
    /**
     * Return the entropy required by the DRBG.
     *
     * @return entropy bytes
     */
    byte[] getEntropy();

    /**
     * Return number of bits of entropy contained in the returned value from {@link #getEntropy()}
     * @return number of bits of entropy.
     */
    int entropySize();
}
