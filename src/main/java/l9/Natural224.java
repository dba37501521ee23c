/*
 * Forwards 224-bit natural-number helpers to Bouncy Castle's Nat224 for the secp224k1 point code.
 */
package l9;

import org.bouncycastle.math.raw.Nat224;

/** 224-bit natural numbers held in seven ints. */
public final class Natural224 {
    private Natural224() {
    }

    /**
     * Adds x and y into z and returns the carry word, which the point code folds back with
     * reduce32.
     */
    public static int addBothTo(int[] x, int[] y, int[] z) {
        return Nat224.addBothTo(x, y, z);
    }

    public static int[] create() {
        return Nat224.create();
    }

    public static int[] createExt() {
        return Nat224.createExt();
    }

    public static boolean isZero(int[] x) {
        return Nat224.isZero(x);
    }

    public static void mul(int[] x, int[] y, int[] zz) {
        Nat224.mul(x, y, zz);
    }
}
