package app.math.ec;

import java.math.BigInteger;

/**
 * A simple Pair container backed by two integer elements
 */
class BigIntegerPair {
    /**
     * Both fields are final, so a pair cannot be changed after it is built. The constructor
     * accepts null for either field.
     */
    public final BigInteger first;
    public final BigInteger second;

    public BigIntegerPair(BigInteger first, BigInteger second) {
        this.first = first;
        this.second = second;
    }
}
