package crypto.keygen;

import org.bouncycastle.util.BigIntegers;

import org.bouncycastle.math.ec.WNafUtil;

import org.bouncycastle.crypto.params.DHParameters;

import java.math.BigInteger;
import java.security.SecureRandom;

class PrivateValueGenerator {
    static final PrivateValueGenerator INSTANCE = new PrivateValueGenerator();

    private static final BigInteger ONE = BigInteger.valueOf(1);
    private static final BigInteger TWO = BigInteger.valueOf(2);

    private PrivateValueGenerator() {
    }

    BigInteger generatePrivateValue(DHParameters params, SecureRandom rand) {
        final int m = params.getM();
        // a non-zero m fixes the exact bit length of the private value
        if (m != 0) {
            // Retries until the WNafUtil weight reaches a quarter of m, e.g. m = 160 needs weight
            // 40 or more.
            final int minWeight = m >>> 2;
            for (;;) {
                // Setting the top bit makes x exactly m bits long, e.g. m = 160 gives 2^159 <= x <
                // 2^160.
                BigInteger x = BigIntegers.createRandomBigInteger(m, rand).setBit(m - 1);
                if (WNafUtil.getNafWeight(x) >= minWeight) {
                    return x;
                }
            }
        }
        final BigInteger min = TWO;
        final int l = params.getL();
        // With l set, x has at least l bits (l = 256 gives 2^255); otherwise the floor is 2. The
        // upper end is q - 2, or p - 2 when q is null, capped at 2^l - 1 when l is set.
        final BigInteger lowerBound = l != 0 ? ONE.shiftLeft(l - 1) : min;
        final BigInteger q = params.getQ();
        final BigInteger groupBound = (q == null ? params.getP() : q).subtract(min);
        final BigInteger upperBound = l != 0 ? groupBound.min(ONE.shiftLeft(l).subtract(ONE)) : groupBound;
        // Weight floor taken from the upper bound, e.g. a 2048-bit bound needs weight 512.
        final int minWeight = upperBound.bitLength() >>> 2;
        for (;;) {
            final BigInteger x = BigIntegers.createRandomInRange(lowerBound, upperBound, rand);
            if (WNafUtil.getNafWeight(x) >= minWeight) {
                return x;
            }
        }
    }

    BigInteger computePublicValue(DHParameters params, BigInteger x) {
        return params.getG().modPow(x, params.getP());
    }
}
