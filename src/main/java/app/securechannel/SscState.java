/*
 * Keeps a counter together with fixed-length unsigned encodings of itself and of its successor.
 * advance() moves the precomputed successor into current and then computes a new successor.
 */
package app.securechannel;

import card.apdu.DataField;
import card.apdu.EncodedDate;

import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

abstract class SscState {
    DataField next;
    DataField current;

    private final int length;
    private final int clearBit;
    private BigInteger nextCounter;
    private BigInteger counter;

    protected SscState(final BigInteger counter, final int length, final int clearBit) {
        this.counter = counter;
        this.length = length;
        this.clearBit = clearBit;
        this.current = DataField.of(BigIntegers.asUnsignedByteArray(length, counter));
        updateNext();
    }

    private void updateNext() {
        // The successor is counter plus one with bit clearBit cleared; with length 16 and clearBit
        // 128, 2^128−1 plus one is 2^128, which clears to 0.
        nextCounter = counter.add(BigInteger.ONE).clearBit(clearBit);
        next = DataField.of(BigIntegers.asUnsignedByteArray(length, nextCounter));
    }

    EncodedDate getCurrent() {
        return current;
    }

    void advance() {
        counter = nextCounter;
        current = next;
        updateNext();
    }

    EncodedDate getNext() {
        return next;
    }
}
