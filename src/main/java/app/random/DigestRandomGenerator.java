/*
 * Deterministic byte generator on one Digest, keeping a seed block and a state block, each one
 * digest output long, with a counter for each. Each output block is the hash of stateCounter, the
 * previous state and the seed, and the seed is periodically rehashed with its own counter, so
 * output depends on all seed material added so far. addSeed and generate lock on the instance
 * because they share the digest and both blocks.
 */
package app.random;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.util.Arrays;

public class DigestRandomGenerator
        implements RandomSource
{
    private static long CYCLE_COUNT = 10;

    private long stateCounter;
    private long seedCounter;
    private Digest digest;
    private byte[] state;
    private byte[] seed;

    public DigestRandomGenerator(Digest digest)
    {
        this.digest = digest;

        this.seed = new byte[digest.getDigestSize()];
        this.seedCounter = 1;

        this.state = new byte[digest.getDigestSize()];
        this.stateCounter = 1;
    }

    private void cycleSeed()
    {
        digUpdate(seed);

        longToDigUpdate(seedCounter++);

        digFinal(seed);
    }

    /**
     * Feeds the value as 8 bytes, least significant first: 258 goes in as 0x02, 0x01, then six
     * zero bytes.
     */
    private void longToDigUpdate(long seedVal)
    {
        for (int i = 0; i != 8; i++)
        {
            digest.update((byte)seedVal);

            seedVal >>>= 8;
        }
    }

    /**
     * Finish the digest and write its output into the given array.
     *
     * @param bytes array to receive the digest output.
     */
    private void digFinal(byte[] bytes)
    {
        digest.doFinal(bytes, 0);
    }

    /**
     * Feed the passed in bytes into the digest.
     *
     * @param seed bytes to add to the digest.
     */
    private void digUpdate(byte[] seed)
    {
        digest.update(seed, 0, seed.length);
    }

    private void generateState()
    {
        longToDigUpdate(stateCounter++);

        digUpdate(state);
        digUpdate(seed);

        digFinal(state);

        // stateCounter is incremented before this check, so the seed is first cycled on the ninth
        // state update and then on every tenth.
        if ((stateCounter % CYCLE_COUNT) == 0)
        {
            cycleSeed();
        }
    }

    public void addSeed(byte[] seed)
    {
        synchronized (this)
        {
            if (!Arrays.isNullOrEmpty(seed))
            {
                digUpdate(seed);
            }

            digUpdate(this.seed);

            digFinal(this.seed);
        }
    }

    public void generate(byte[] output, int offset, int length)
    {
        synchronized (this)
        {
            // A fresh block is made per call, even for length 0. With a 32-byte digest, 70 bytes
            // take three blocks using 32, 32 and 6 bytes; the unused tail is discarded.
            generateState();

            int dSize = state.length;
            int end = offset + length;

            int off = 0;
            for (int i = offset; i != end; i++)
            {
                if (off == dSize)
                {
                    generateState();
                    off = 0;
                }
                output[i] = state[off++];
            }
        }
    }

    public void nextBytes(byte[] bytes)
    {
        generate(bytes, 0, bytes.length);
    }
}
