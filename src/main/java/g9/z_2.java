package g9;

// Elliptic curve point in Jacobian coordinates.
public class z_2
    extends d9.ECPoint.PrimeFieldPoint
{

    z_2(d9.ECCurve curve, d9.ECFieldElement x, d9.ECFieldElement y)
    {
        super(curve, x, y);
    }

    z_2(d9.ECCurve curve, d9.ECFieldElement x, d9.ECFieldElement y, d9.ECFieldElement[] zs)
    {
        super(curve, x, y, zs);
    }

    @Override
    public d9.ECPoint threeTimes()
    {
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

        y_2 Y1 = (y_2)y;
        // A zero Y returns curve.getInfinity() directly rather than building a new point.
        if (Y1.isZero())
        {
            return curve.getInfinity();
        }

        y_2 X1 = (y_2)x;
        y_2 Z1 = (y_2)zs[0];

        int[] T1 = l9.g_2.e();
        x_2.m(Y1.g, T1);
        int[] T2 = l9.g_2.e();
        x_2.m(T1, T2);
        int[] T3 = l9.g_2.e();

        x_2.m(X1.g, T3);
        x_2.l(l9.g_2.b(T3, T3, T3), T3);
        x_2.f(T1, X1.g, T1);
        x_2.l(l9.n_2.L(7, T1, 2, 0), T1);

        int[] X3 = l9.g_2.e();
        x_2.l(l9.n_2.M(7, T2, 3, 0, X3), X3);

        // T2 is overwritten here only after X3 has read it; T3 is likewise read for Y3 before Z3
        // reuses it.
        y_2 _X3 = new y_2(T2);
        x_2.m(T3, _X3.g);
        x_2.o(_X3.g, T1, _X3.g);
        x_2.o(_X3.g, T1, _X3.g);

        y_2 _Y3 = new y_2(T1);
        x_2.o(T1, _X3.g, _Y3.g);
        x_2.f(_Y3.g, T3, _Y3.g);
        x_2.o(_Y3.g, X3, _Y3.g);

        y_2 _Z3 = new y_2(T3);
        x_2.p(Y1.g, _Z3.g);
        // The multiplication by Z1 is skipped when Z1.h() holds.
        if (!Z1.h())
        {
            x_2.f(_Z3.g, Z1.g, _Z3.g);
        }

        return new z_2(curve, _X3, _Y3, new d9.ECFieldElement[]{ _Z3 });

    }

    @Override
    public d9.ECPoint twicePlus(d9.ECPoint b)
    {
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

        y_2 X1 = (y_2)this.x;
        y_2 Y1 = (y_2)y;

        y_2 X2 = (y_2)b.getRawXCoord();
        y_2 Y2 = (y_2)b.getRawYCoord();

        y_2 Z1 = (y_2)zs[0];
        y_2 Z2 = (y_2)b.getZCoord(0);

        int[] t1 = l9.g_2.f();
        int[] t2 = l9.g_2.e();
        int[] t3 = l9.g_2.e();
        int[] t4 = l9.g_2.e();

        // Each IsOne flag skips the scaling of the other point's coordinates, and is read again
        // when Z3 is built.
        boolean Z1IsOne = Z1.h();
        int[] U2, S2;
        if (Z1IsOne)
        {
            U2 = X2.g;
            S2 = Y2.g;
        }
        else
        {
            x_2.m(Z1.g, t3);
            x_2.f(t3, X2.g, t2);
            x_2.f(t3, Z1.g, t3);
            x_2.f(t3, Y2.g, t3);

            U2 = t2;
            S2 = t3;
        }

        boolean Z2IsOne = Z2.h();
        int[] U1, S1;
        if (Z2IsOne)
        {
            U1 = X1.g;
            S1 = Y1.g;
        }
        else
        {
            x_2.m(Z2.g, t4);
            x_2.f(t4, X1.g, t1);
            x_2.f(t4, Z2.g, t4);
            x_2.f(t4, Y1.g, t4);

            U1 = t1;
            S1 = t4;
        }

        int[] H = l9.g_2.e();
        // H must be computed before R overwrites t2, because U2 may be t2.
        x_2.o(U1, U2, H);

        int[] R = t2;
        x_2.o(S1, S2, R);

        // Check if b == this or b == -this
        if (l9.g_2.l(H))
        {
            if (l9.g_2.l(R))
            {
                // this == b, i.e. this must be doubled
                return twice();
            }

            // this == -b, i.e. the result is the point at infinity
            return curve.getInfinity();
        }

        // t3 held S2 and is free only once R has been computed.
        int[] HSquared = t3;
        x_2.m(H, HSquared);

        int[] G = l9.g_2.e();
        x_2.f(HSquared, H, G);

        int[] V = t3;
        x_2.f(HSquared, U1, V);

        x_2.h(G, G);
        // t1 may hold U1, so V has to read U1 before this overwrites it.
        l9.g_2.m(S1, G, t1);

        x_2.l(l9.g_2.b(V, V, G), G);

        // t4 may hold S1, which was read just above, before X3 reuses it.
        y_2 X3 = new y_2(t4);
        x_2.m(R, X3.g);
        x_2.o(X3.g, G, X3.g);

        y_2 Y3 = new y_2(G);
        x_2.o(V, X3.g, Y3.g);
        x_2.g(Y3.g, R, t1);
        x_2.k(t1, Y3.g);

        // Z3 is H·Z1·Z2, with each factor skipped when its IsOne flag is set.
        y_2 Z3 = new y_2(H);
        if (!Z1IsOne)
        {
            x_2.f(Z3.g, Z1.g, Z3.g);
        }
        if (!Z2IsOne)
        {
            x_2.f(Z3.g, Z2.g, Z3.g);
        }

        d9.ECFieldElement[] zs = new d9.ECFieldElement[]{ Z3 };

        return new z_2(curve, X3, Y3, zs);
    }

    @Override
    public d9.ECPoint negate()
    {
        if (isInfinity())
        {
            return this;
        }

        // Only Y changes, through y.negate(); X and Z are passed on unchanged.
        return new z_2(curve, x, y.negate(), zs);
    }
}
