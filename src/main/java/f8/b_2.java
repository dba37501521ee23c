package f8;

/** Default parameter values of the buffer functions. */
public final class b_2 {
    private b_2() {
    }

    /** The cursor to use when none was given: the given one, as is. */
    public static d_2.a_2 f(d_2.a_2 cursor) {
        return cursor;
    }
}
