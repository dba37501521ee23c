/*
 * Wraps a seven-word value as a field element and tests or negates it through Nat224 and
 * SecP224K1Field.
 */
package g9;

import org.bouncycastle.math.ec.custom.sec.SecP224K1Field;
import org.bouncycastle.math.raw.Nat224;

/** Element of the secp224k1 field, held as seven 32-bit words. */
public class SecP224K1FieldElement extends d9.ECFieldElement {
    protected final int[] words;

    public SecP224K1FieldElement(int[] x) {
        // The array is stored as given, not copied, so the point code can build an element around
        // a scratch array and fill it afterwards.
        this.words = x;
    }

    /** isOne */
    public boolean isOne() {
        return Nat224.isOne(words);
    }

    @Override
    public boolean isZero() {
        return Nat224.isZero(words);
    }

    @Override
    public d9.ECFieldElement negate() {
        int[] z = Nat224.create();
        SecP224K1Field.negate(words, z);
        return new SecP224K1FieldElement(z);
    }
}
