/*
 * SecureRandom whose nextBytes output comes from an SP 800-90 DRBG created on first use by the
 * injected DrbgFactory. generateSeed reads the entropy source directly, bypassing the DRBG, and
 * setSeed only forwards to the separate seed source. nextBytes and both setSeed methods lock on
 * the instance.
 */
package app.random;

import org.bouncycastle.crypto.prng.drbg.SP80090DRBG;

import java.security.SecureRandom;

/**
 * Instance of SecureRandom that uses a SP80090DRBG to generate its random numbers.
 */
public class DrbgSecureRandom
        extends SecureRandom
{
    private final SecureRandom seedSource;
    private final EntropySource entropySource;
    private final DrbgFactory drbgFactory;
    private final boolean predictionResistant;

    private SP80090DRBG drbg;

    public void setSeed(long seed)
    {
        synchronized (this)
        {
            // java.util.Random's constructor calls setSeed(long) on subclasses before seedSource
            // is assigned, so it can still be null here.
            if (seedSource != null)
            {
                seedSource.setSeed(seed);
            }
        }
    }

    public void setSeed(byte[] seed)
    {
        synchronized (this)
        {
            if (seedSource != null)
            {
                seedSource.setSeed(seed);
            }
        }
    }

    DrbgSecureRandom(SecureRandom seedSource, EntropySource entropySource, DrbgFactory drbgFactory, boolean predictionResistant)
    {
        this.seedSource = seedSource;
        this.entropySource = entropySource;
        this.drbgFactory = drbgFactory;
        this.predictionResistant = predictionResistant;
    }

    /**
     * Return seed bytes taken from the entropy source.
     *
     * @param numBytes number of seed bytes required.
     * @return seed bytes.
     */
    public byte[] generateSeed(int numBytes)
    {
        return EntropyUtils.getEntropyBytes(entropySource, numBytes);
    }

    public String getAlgorithm()
    {
        return drbgFactory.getAlgorithm();
    }

    public void nextBytes(byte[] bytes)
    {
        synchronized (this)
        {
            // Created lazily, under the lock, so the entropy source is not read until bytes are
            // first requested.
            if (drbg == null)
            {
                drbg = drbgFactory.createDrbg(entropySource);
            }

            // A negative result means the DRBG needs reseeding; reseed(null) draws fresh entropy
            // from the entropy source, and the request is then retried once.
            if (drbg.generate(bytes, null, predictionResistant) < 0)
            {
                drbg.reseed(null);
                drbg.generate(bytes, null, predictionResistant);
            }
        }
    }

}
