package d9;

/** Elliptic curve of the points in i_2; v() is its point at infinity. */
public abstract class e_2 {
    public abstract i_2 v();
}
