package g9;

import org.bouncycastle.math.ec.custom.sec.SecP224K1Field;
import org.bouncycastle.math.raw.Nat224;

/** Element of the secp224k1 field, held as seven 32-bit words in g. */
public class y_2 extends d9.ECFieldElement {
    protected final int[] g;

    public y_2(int[] x) {
        this.g = x;
    }

    /** isOne */
    public boolean h() {
        return Nat224.isOne(g);
    }

    @Override
    public boolean isZero() {
        return Nat224.isZero(g);
    }

    @Override
    public d9.ECFieldElement negate() {
        int[] z = Nat224.create();
        SecP224K1Field.negate(g, z);
        return new y_2(z);
    }
}
