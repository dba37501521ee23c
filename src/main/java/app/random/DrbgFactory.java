/*
 * Package-private factory that DrbgSecureRandom uses to create its DRBG lazily from an entropy
 * source and to report the algorithm name.
 */
package app.random;

import org.bouncycastle.crypto.prng.drbg.SP80090DRBG;

interface DrbgFactory
{
    SP80090DRBG createDrbg(EntropySource entropySOurce);

    String getAlgorithm();
}
