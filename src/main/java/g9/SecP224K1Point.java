/*
 * Point arithmetic in Jacobian coordinates over the field of SecP224K1FieldElement, where a point
 * (X, Y, Z) carries x scaled by Z² and y by Z³. twice and add run on raw seven-word int arrays
 * through SecP224K1Arithmetic and write results only into freshly created arrays, so the operands'
 * arrays are only read. threeTimes and twicePlus are built from twice followed by add. Each
 * operation first returns infinity or an operand for the infinity cases.
 */
package g9;

// Elliptic curve point in Jacobian coordinates.
public class SecP224K1Point
    extends d9.ECPoint.PrimeFieldPoint
{

    SecP224K1Point(d9.ECCurve curve, d9.ECFieldElement x, d9.ECFieldElement y)
    {
        super(curve, x, y);
    }

    /**
     * Z is kept in zs[0]; twice and add read only that element.
     */
    SecP224K1Point(d9.ECCurve curve, d9.ECFieldElement x, d9.ECFieldElement y, d9.ECFieldElement[] zs)
    {
        super(curve, x, y, zs);
    }

    @Override
    public d9.ECPoint threeTimes()
    {
        // A zero y gives a point whose double is infinity, so 3P equals P and the add is skipped.
        if (isInfinity() || y.isZero())
        {
            return this;
        }

        return twice().add(this);
    }

    @Override
    public d9.ECPoint twice()
    {
        if (isInfinity())
        {
            return this;
        }

        d9.ECCurve curve = getCurve();

        SecP224K1FieldElement Y1 = (SecP224K1FieldElement)y;
        // A zero Y returns curve.getInfinity() directly rather than building a new point.
        if (Y1.isZero())
        {
            return curve.getInfinity();
        }

        SecP224K1FieldElement X1 = (SecP224K1FieldElement)x;
        SecP224K1FieldElement Z1 = (SecP224K1FieldElement)zs[0];

        // T1 = Y², T2 = Y⁴ and T3 = M = 3X². No a·Z⁴ term is added to M, so these formulas hold
        // only for a curve with a = 0.
        int[] T1 = l9.Natural224.create();
        SecP224K1Arithmetic.square(Y1.words, T1);
        int[] T2 = l9.Natural224.create();
        SecP224K1Arithmetic.square(T1, T2);
        int[] T3 = l9.Natural224.create();

        SecP224K1Arithmetic.square(X1.words, T3);
        // addBothTo adds T3 and T3 onto T3, giving 3X². It returns the carry word, which reduce32
        // folds back into the seven words.
        SecP224K1Arithmetic.reduce32(l9.Natural224.addBothTo(T3, T3, T3), T3);
        SecP224K1Arithmetic.multiply(T1, X1.words, T1);
        // Shifting 7 words up by 2 bits multiplies by 4, giving S = 4XY². The bits pushed out come
        // back as the carry for reduce32.
        SecP224K1Arithmetic.reduce32(l9.NatBitShifts.shiftUpBits(7, T1, 2, 0), T1);

        int[] X3 = l9.Natural224.create();
        // Here X3 holds 8Y⁴ (a shift by 3 bits) for the Y formula. T2 is free after this and is
        // reused for the new X.
        SecP224K1Arithmetic.reduce32(l9.NatBitShifts.shiftUpBits(7, T2, 3, 0, X3), X3);

        SecP224K1FieldElement _X3 = new SecP224K1FieldElement(T2);
        // X' = M² − 2S, formed by two subtractions of S.
        SecP224K1Arithmetic.square(T3, _X3.words);
        SecP224K1Arithmetic.subtract(_X3.words, T1, _X3.words);
        SecP224K1Arithmetic.subtract(_X3.words, T1, _X3.words);

        SecP224K1FieldElement _Y3 = new SecP224K1FieldElement(T1);
        // Y' = M(S − X') − 8Y⁴, written in place over T1 because S is not read after this.
        SecP224K1Arithmetic.subtract(T1, _X3.words, _Y3.words);
        SecP224K1Arithmetic.multiply(_Y3.words, T3, _Y3.words);
        SecP224K1Arithmetic.subtract(_Y3.words, X3, _Y3.words);

        // Z' = 2·Y·Z is formed last because it overwrites T3, which holds M until the multiply
        // above.
        SecP224K1FieldElement _Z3 = new SecP224K1FieldElement(T3);
        SecP224K1Arithmetic.twice(Y1.words, _Z3.words);
        // The multiplication by Z1 is skipped when Z1.isOne() holds.
        if (!Z1.isOne())
        {
            SecP224K1Arithmetic.multiply(_Z3.words, Z1.words, _Z3.words);
        }

        return new SecP224K1Point(curve, _X3, _Y3, new d9.ECFieldElement[]{ _Z3 });

    }

    @Override
    public d9.ECPoint twicePlus(d9.ECPoint b)
    {
        // Only the same object counts here. An equal but distinct point goes through
        // twice().add(b), and add sends equal coordinates back to twice.
        if (this == b)
        {
            return threeTimes();
        }
        if (isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return twice();
        }

        // A zero Y would make twice() return curve.getInfinity(), so the result is b.
        if (y.isZero())
        {
            return b;
        }

        return twice().add(b);
    }

    @Override
    public d9.ECPoint add(d9.ECPoint b)
    {
        if (isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return this;
        }

        if (this == b)
        {
            return twice();
        }

        d9.ECCurve curve = getCurve();

        SecP224K1FieldElement X1 = (SecP224K1FieldElement)this.x;
        SecP224K1FieldElement Y1 = (SecP224K1FieldElement)y;

        SecP224K1FieldElement X2 = (SecP224K1FieldElement)b.getRawXCoord();
        SecP224K1FieldElement Y2 = (SecP224K1FieldElement)b.getRawYCoord();

        SecP224K1FieldElement Z1 = (SecP224K1FieldElement)zs[0];
        SecP224K1FieldElement Z2 = (SecP224K1FieldElement)b.getZCoord(0);

        int[] t1 = l9.Natural224.createExt();
        int[] t2 = l9.Natural224.create();
        int[] t3 = l9.Natural224.create();
        int[] t4 = l9.Natural224.create();

        // U2 = X2·Z1² and S2 = Y2·Z1³, and below U1 = X1·Z2² and S1 = Y1·Z2³, so both points are
        // compared at a common scale. A Z of one skips its products.
        boolean Z1IsOne = Z1.isOne();
        int[] U2, S2;
        if (Z1IsOne)
        {
            U2 = X2.words;
            S2 = Y2.words;
        }
        else
        {
            SecP224K1Arithmetic.square(Z1.words, t3);
            SecP224K1Arithmetic.multiply(t3, X2.words, t2);
            SecP224K1Arithmetic.multiply(t3, Z1.words, t3);
            SecP224K1Arithmetic.multiply(t3, Y2.words, t3);

            U2 = t2;
            S2 = t3;
        }

        boolean Z2IsOne = Z2.isOne();
        int[] U1, S1;
        if (Z2IsOne)
        {
            U1 = X1.words;
            S1 = Y1.words;
        }
        else
        {
            SecP224K1Arithmetic.square(Z2.words, t4);
            SecP224K1Arithmetic.multiply(t4, X1.words, t1);
            SecP224K1Arithmetic.multiply(t4, Z2.words, t4);
            SecP224K1Arithmetic.multiply(t4, Y1.words, t4);

            U1 = t1;
            S1 = t4;
        }

        int[] H = l9.Natural224.create();
        // H = U1 − U2 and R = S1 − S2. R reuses t2 because U2 is not read after H.
        SecP224K1Arithmetic.subtract(U1, U2, H);

        int[] R = t2;
        SecP224K1Arithmetic.subtract(S1, S2, R);

        // Check if b == this or b == -this
        if (l9.Natural224.isZero(H))
        {
            if (l9.Natural224.isZero(R))
            {
                // this == b, i.e. this must be doubled
                return twice();
            }

            // this == -b, i.e. the result is the point at infinity
            return curve.getInfinity();
        }

        // t3, whose S2 is spent, takes H² and is then overwritten in place by V = H²·U1, so G = H³
        // must be taken first.
        int[] HSquared = t3;
        SecP224K1Arithmetic.square(H, HSquared);

        int[] G = l9.Natural224.create();
        SecP224K1Arithmetic.multiply(HSquared, H, G);

        int[] V = t3;
        SecP224K1Arithmetic.multiply(HSquared, U1, V);

        // t1 becomes the double-length product S1·(−H³). This overwrites U1, which V has already
        // used.
        SecP224K1Arithmetic.negate(G, G);
        l9.Natural224.mul(S1, G, t1);

        // G becomes 2V − H³ because addBothTo adds V twice onto −H³. So X3 = R² − G equals R² + H³
        // − 2V.
        SecP224K1Arithmetic.reduce32(l9.Natural224.addBothTo(V, V, G), G);

        // X3 reuses t4, which may hold S1; S1 was already read into t1 above.
        SecP224K1FieldElement X3 = new SecP224K1FieldElement(t4);
        SecP224K1Arithmetic.square(R, X3.words);
        SecP224K1Arithmetic.subtract(X3.words, G, X3.words);

        SecP224K1FieldElement Y3 = new SecP224K1FieldElement(G);
        SecP224K1Arithmetic.subtract(V, X3.words, Y3.words);
        // Y3 = R(V − X3) − S1·H³, summed unreduced in the wide t1 and reduced once.
        SecP224K1Arithmetic.multiplyAddToExt(Y3.words, R, t1);
        SecP224K1Arithmetic.reduce(t1, Y3.words);

        // Z3 = H·Z1·Z2, with any factor equal to one skipped.
        SecP224K1FieldElement Z3 = new SecP224K1FieldElement(H);
        if (!Z1IsOne)
        {
            SecP224K1Arithmetic.multiply(Z3.words, Z1.words, Z3.words);
        }
        if (!Z2IsOne)
        {
            SecP224K1Arithmetic.multiply(Z3.words, Z2.words, Z3.words);
        }

        return new SecP224K1Point(curve, X3, Y3, new d9.ECFieldElement[]{ Z3 });
    }

    @Override
    public d9.ECPoint negate()
    {
        if (isInfinity())
        {
            return this;
        }

        // Only Y changes, through y.negate(); X and Z are passed on unchanged.
        return new SecP224K1Point(curve, x, y.negate(), zs);
    }
}
