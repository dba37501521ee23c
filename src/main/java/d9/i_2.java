package d9;

/** Point of a curve in projective coordinates: x, y and the z coordinates; null x and y is infinity. */
public abstract class i_2 {
    protected final e_2 a;
    protected final f_2 b;
    protected final f_2 c;
    protected final f_2[] d;

    protected i_2(e_2 curve, f_2 x, f_2 y, f_2[] zs) {
        this.a = curve;
        this.b = x;
        this.c = y;
        this.d = zs;
    }

    /** Whether this is the point at infinity. */
    public boolean s() {
        return b == null || c == null;
    }

    public e_2 h() {
        return a;
    }

    /** Raw x coordinate. */
    public f_2 o() {
        return b;
    }

    /** Raw y coordinate. */
    public f_2 p() {
        return c;
    }

    /** The z coordinate at the index, or null when there is none. */
    public f_2 q(int index) {
        return index < 0 || d == null || index >= d.length ? null : d[index];
    }

    /** threeTimes */
    public abstract i_2 F();

    /** twice */
    public abstract i_2 H();

    /** twicePlus */
    public abstract i_2 I(i_2 b);

    /** add */
    public abstract i_2 a(i_2 b);

    /** negate */
    public abstract i_2 x();

    /** A point of a curve over a prime field. */
    public abstract static class c_2 extends i_2 {
        protected c_2(e_2 curve, f_2 x, f_2 y) {
            super(curve, x, y, new f_2[0]);
        }

        protected c_2(e_2 curve, f_2 x, f_2 y, f_2[] zs) {
            super(curve, x, y, zs);
        }
    }
}
