package crypto.srp;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.crypto.Digest;

abstract class SrpHelper {

    private static final byte[] separator = new byte[]{58};
    private static BigInteger zero = BigInteger.valueOf(0);
    private static BigInteger one = BigInteger.valueOf(1);

    /**
     * Computes the multiplier k = H(N | g), both padded to the length of N.
     *
     * @param N The safe large prime
     * @param g The generator
     * @return The multiplier
     * @throws IOException If the hash function fails
     */
    public static BigInteger computeK(Digest digest, BigInteger N, BigInteger g) throws IOException {
        return hashPadded(digest, N, N, g);
    }



    /**
     * Computes the scrambling parameter u = H(ba | bb), both padded to the length of N.
     *
     * @return The scrambling parameter
     * @throws IOException If the hash function fails
     */
    public static BigInteger computeU(Digest digest, BigInteger N, BigInteger ba, BigInteger bb) throws IOException {
        return hashPadded(digest, N, ba, bb);
    }

    /**
     * Left-pads with zeros to length; a number already that long or longer comes back unpadded and
     * untruncated.
     */
    private static byte[] padToLength(BigInteger number, int length)
    {
        byte[] bytes = BigIntegers.asUnsignedByteArray(number);
        if (bytes.length < length)
        {
            byte[] tmp = new byte[length];
            System.arraycopy(bytes, 0, tmp, length - bytes.length, bytes.length);
            bytes = tmp;
        }
        return bytes;
    }

    private static BigInteger hashPadded(Digest digest, BigInteger N, BigInteger num1, BigInteger num2) throws IOException {

        // Byte length of N rounded up: a 2048-bit N gives (2048+7)/8 = 256, and a 2049-bit N gives
        // 257.
        int padLength = (N.bitLength() + 7) / 8;


        byte[] a_bytes = padToLength(num1, padLength);
        byte[] b_bytes = padToLength(num2, padLength);


        // Both values feed one digest in argument order, so swapping them changes the hash.
        digest.update(a_bytes, 0, a_bytes.length);
        digest.update(b_bytes, 0, b_bytes.length);

        // Signum 1 reads the hash as a non-negative magnitude even when its top bit is set.
        return new BigInteger(1, calculateHash(digest));
    }

    /**
     * Reduces the public value mod N and rejects it if the result is zero.
     *
     * @throws IllegalArgumentException If the public value is 0 mod N
     */
    public static BigInteger validatePublicValue(BigInteger N, BigInteger publicValue)
    {
        // mod also maps negative inputs into 0..N-1 and throws ArithmeticException unless N is
        // positive; callers must use the returned value.
        publicValue = publicValue.mod(N);


        // a public value of 0 mod N is not allowed
        if (publicValue.equals(zero))
        {
            throw new IllegalArgumentException("Invalid public value: 0");
        }

        return publicValue;
    }

    private static byte[] calculateHash(Digest digest) {
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }
}
