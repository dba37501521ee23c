/*
 * Gives the secp224k1 point code a package-private set of field operations. Each one passes its
 * arguments straight to the SecP224K1Field method of the same name, and the caller supplies the
 * output array.
 */
package g9;

import org.bouncycastle.math.ec.custom.sec.SecP224K1Field;

/** Arithmetic of the secp224k1 field, as used by the point SecP224K1Point. */
final class SecP224K1Arithmetic {
    private SecP224K1Arithmetic() {
    }

    static void multiply(int[] x, int[] y, int[] z) {
        SecP224K1Field.multiply(x, y, z);
    }

    static void multiplyAddToExt(int[] x, int[] y, int[] zz) {
        SecP224K1Field.multiplyAddToExt(x, y, zz);
    }

    static void negate(int[] x, int[] z) {
        SecP224K1Field.negate(x, z);
    }

    static void reduce(int[] xx, int[] z) {
        SecP224K1Field.reduce(xx, z);
    }

    /**
     * x is the carry word that an addition or bit shift returned, and the point code passes it
     * here to fold it back into z.
     */
    static void reduce32(int x, int[] z) {
        SecP224K1Field.reduce32(x, z);
    }

    static void square(int[] x, int[] z) {
        SecP224K1Field.square(x, z);
    }

    static void subtract(int[] x, int[] y, int[] z) {
        SecP224K1Field.subtract(x, y, z);
    }

    static void twice(int[] x, int[] z) {
        SecP224K1Field.twice(x, z);
    }
}
