package d9;

/** Point of a curve in projective coordinates: x, y and the z coordinates; null x and y is infinity. */
public abstract class ECPoint {
    protected final ECCurve curve;
    protected final ECFieldElement x;
    protected final ECFieldElement y;
    protected final ECFieldElement[] zs;

    protected ECPoint(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.zs = zs;
    }

    /** Whether this is the point at infinity. */
    public boolean isInfinity() {
        return x == null || y == null;
    }

    public ECCurve getCurve() {
        return curve;
    }

    /** Raw x coordinate. */
    public ECFieldElement getRawXCoord() {
        return x;
    }

    /** Raw y coordinate. */
    public ECFieldElement getRawYCoord() {
        return y;
    }

    /** The z coordinate at the index, or null when there is none. */
    public ECFieldElement getZCoord(int index) {
        return index < 0 || zs == null || index >= zs.length ? null : zs[index];
    }

    /** threeTimes */
    public abstract ECPoint threeTimes();

    /** twice */
    public abstract ECPoint twice();

    /** twicePlus */
    public abstract ECPoint twicePlus(ECPoint b);

    /** add */
    public abstract ECPoint add(ECPoint b);

    /** negate */
    public abstract ECPoint negate();

    /** A point of a curve over a prime field. */
    public abstract static class PrimeFieldPoint extends ECPoint {
        protected PrimeFieldPoint(ECCurve curve, ECFieldElement x, ECFieldElement y) {
            super(curve, x, y, new ECFieldElement[0]);
        }

        protected PrimeFieldPoint(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs) {
            super(curve, x, y, zs);
        }
    }
}
