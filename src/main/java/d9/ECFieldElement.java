package d9;

/** Element of a curve's field: isZero() tells zero, negate() negates. */
public abstract class ECFieldElement {
    public abstract boolean isZero();

    public abstract ECFieldElement negate();
}
