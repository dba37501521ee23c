package app.random;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.prng.drbg.SP80090DRBG;
import org.bouncycastle.crypto.prng.drbg.HashSP800DRBG;
import org.bouncycastle.util.Arrays;

import java.security.SecureRandom;

/**
 * Builder to make DRBG instances.
 */
public class DrbgBuilder {
    private final SecureRandom random;
    private final EntropySourceProvider entropyProvider;

    /**
     * Both default to 256. entropyBits sets the size of each entropy sample, here 32 bytes.
     */
    private int securityStrength = 256;
    private int entropyBits = 256;
    private byte[] personalization;
    /**
     * Create a DRBG builder.
     *
     * @param random       the source of randomness for seed generation.
     * @param isPreferBlocking flag handed on to the entropy source provider.
     */
    public DrbgBuilder(SecureRandom random, boolean isPreferBlocking) {
        this.random = random;
        // The same SecureRandom feeds the entropy provider and, in build, becomes the result's
        // seed source.
        this.entropyProvider = new EntropySourceFactory(random, isPreferBlocking);
    }

    private static String normalizeDigestName(Digest digest)
    {
        String algorithmName = digest.getAlgorithmName();
        int       index = algorithmName.indexOf('-');

        // Removes the first hyphen except in SHA3 names: SHA-256 becomes SHA256, and SHA3-256
        // stays as it is. A leading hyphen is kept.
        if (index > 0 && !algorithmName.startsWith("SHA3"))
        {
            algorithmName = algorithmName.substring(0, index) + algorithmName.substring(index + 1);
        }

        return algorithmName;
    }

    public DrbgSecureRandom build(Digest digest, byte[] nonce, boolean predictionResistant)
    {
        // Each build gets a new entropy source. The nonce and the builder's personalization array
        // are passed on by reference.
        return new DrbgSecureRandom(random, entropyProvider.get(entropyBits), new DigestDrbgFactory(digest, nonce, personalization, securityStrength), predictionResistant);
    }

    /**
     * Set the personalization string.
     * @param personalizationString the personalizationString encoded as a byte[].
     * @return the current DrbgBuilder
     */
    public DrbgBuilder setPersonalization(byte[] personalizationString)
    {
        this.personalization = Arrays.clone(personalizationString);
        return this;
    }

    private static class DigestDrbgFactory
            implements DrbgFactory
    {
        private final Digest digest;
        private final byte[] nonce;
        private final byte[] personalization;
        private final int securityStrength;

        public DigestDrbgFactory(Digest digest, byte[] nonce, byte[] personalization, int securityStrength)
        {
            this.digest = digest;
            this.nonce = nonce;
            this.personalization = personalization;
            this.securityStrength = securityStrength;
        }

        public SP80090DRBG createDrbg(EntropySource entropySource)
        {
            // Each call makes a new HashSP800DRBG, and all of them share the same digest object.
            return new HashSP800DRBG(digest, securityStrength, entropySource, personalization, nonce);
        }

        public String getAlgorithm()
        {
            // For example, HASH-DRBG-SHA256 for a digest named SHA-256.
            return "HASH-DRBG-" + normalizeDigestName(digest);
        }

    }
}
