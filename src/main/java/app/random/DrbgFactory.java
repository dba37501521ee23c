package app.random;

import drbg.Drbg;

interface DrbgFactory
{
    /**
     * DrbgSecureRandom calls this once, on its first nextBytes call.
     */
    Drbg createDrbg(EntropySource entropySOurce);

    String getAlgorithm();
}
