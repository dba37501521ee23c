package g9;

import org.bouncycastle.math.ec.custom.sec.SecP224K1Field;

/** Arithmetic of the secp224k1 field, as used by the point z_2. */
final class x_2 {
    private x_2() {
    }

    static void f(int[] x, int[] y, int[] z) {
        SecP224K1Field.multiply(x, y, z);
    }

    static void g(int[] x, int[] y, int[] zz) {
        SecP224K1Field.multiplyAddToExt(x, y, zz);
    }

    static void h(int[] x, int[] z) {
        SecP224K1Field.negate(x, z);
    }

    static void k(int[] xx, int[] z) {
        SecP224K1Field.reduce(xx, z);
    }

    static void l(int x, int[] z) {
        SecP224K1Field.reduce32(x, z);
    }

    static void m(int[] x, int[] z) {
        SecP224K1Field.square(x, z);
    }

    static void o(int[] x, int[] y, int[] z) {
        SecP224K1Field.subtract(x, y, z);
    }

    static void p(int[] x, int[] z) {
        SecP224K1Field.twice(x, z);
    }
}
