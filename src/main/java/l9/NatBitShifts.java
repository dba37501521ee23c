package l9;

import org.bouncycastle.math.raw.Nat;

/** Bit shifts over natural numbers held in ints. */
public final class NatBitShifts {
    private NatBitShifts() {
    }

    public static int shiftUpBits(int len, int[] z, int c, int cIn) {
        return Nat.shiftUpBits(len, z, c, cIn);
    }

    public static int shiftUpBits(int len, int[] x, int c, int cIn, int[] z) {
        return Nat.shiftUpBits(len, x, c, cIn, z);
    }
}
