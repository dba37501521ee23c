/*
 * 16-byte SSC that wraps at 2^128; starts at zero by default.
 */
package app.securechannel;

import java.math.BigInteger;

class SscCounter extends SscState {
    SscCounter() {
        this(BigInteger.ZERO);
    }

    SscCounter(final BigInteger counter) {
        super(counter, 16, 128);
    }
}
