package d9;

/** Elliptic curve of the points in ECPoint; getInfinity() is its point at infinity. */
public abstract class ECCurve {
    public abstract ECPoint getInfinity();
}
