package l9;

import org.bouncycastle.math.raw.Nat224;

/** 224-bit natural numbers held in seven ints. */
public final class g_2 {
    private g_2() {
    }

    public static int b(int[] x, int[] y, int[] z) {
        return Nat224.addBothTo(x, y, z);
    }

    public static int[] e() {
        return Nat224.create();
    }

    public static int[] f() {
        return Nat224.createExt();
    }

    public static boolean l(int[] x) {
        return Nat224.isZero(x);
    }

    public static void m(int[] x, int[] y, int[] zz) {
        Nat224.mul(x, y, zz);
    }
}
