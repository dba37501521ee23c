package d9;

/** Element of a curve's field: i() tells zero, m() negates. */
public abstract class f_2 {
    public abstract boolean i();

    public abstract f_2 m();
}
