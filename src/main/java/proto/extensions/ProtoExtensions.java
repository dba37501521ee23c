package proto.extensions;

import V6.d_2;
import V6.g_2;
import V6.l_2;
import V6.n_2;
import V6.q;
import V6.s_2;
import V6.u_2;

import c7.i_2;
import c7.y_2;

/**
 * Protobuf extension fields and their registration in an extension registry.
 */
public abstract class ProtoExtensions {
    /**
     * All fields are static finals built once at class initialisation, so every registry gets the
     * same instances. No two fields share both their first argument and their number.
     */
    public static final i_2.f_2 intExtension =
            i_2.n(
                    l_2.K(),
                    0,
                    null,
                    null,
                    151,
                    y_2.b_2.INT32,
                    Integer.class);
    public static final i_2.f_2 firstMessageExtension =
            i_2.m(
                    V6.c_2.y0(),
                    V6.b_2.z(),
                    null,
                    150,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    public static final i_2.f_2
            secondMessageExtension =
            i_2.m(
                    d_2.H(),
                    V6.b_2.z(),
                    null,
                    150,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    public static final i_2.f_2 thirdMessageExtension =
            i_2.m(
                    V6.i_2.a0(),
                    V6.b_2.z(),
                    null,
                    150,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    public static final i_2.f_2 fourthMessageExtension =
            i_2.m(
                    n_2.Y(),
                    V6.b_2.z(),
                    null,
                    150,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    /**
     * fourth, fifth, sixth and single share n_2.Y() and differ only in number: 150, 152, 153 and
     * 151.
     */
    public static final i_2.f_2 fifthMessageExtension =
            i_2.m(
                    n_2.Y(),
                    V6.b_2.z(),
                    null,
                    152,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    public static final i_2.f_2 sixthMessageExtension =
            i_2.m(
                    n_2.Y(),
                    V6.b_2.z(),
                    null,
                    153,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    /**
     * The only message field built with i_2.n, and the only one typed V6.b_2.b_3.c_2 rather than
     * V6.b_2.
     */
    public static final i_2.f_2
            singleMessageExtension =
            i_2.n(
                    n_2.Y(),
                    V6.b_2.b_3.c_2.L(),
                    V6.b_2.b_3.c_2.L(),
                    null,
                    151,
                    y_2.b_2.MESSAGE,
                    V6.b_2.b_3.c_2.class);
    public static final i_2.f_2
            seventhMessageExtension =
            i_2.m(
                    g_2.D(),
                    V6.b_2.z(),
                    null,
                    150,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    public static final i_2.f_2
            eighthMessageExtension =
            i_2.m(
                    u_2.I(),
                    V6.b_2.z(),
                    null,
                    150,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    public static final i_2.f_2 ninthMessageExtension =
            i_2.m(
                    q.X(),
                    V6.b_2.z(),
                    null,
                    150,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);
    public static final i_2.f_2
            tenthMessageExtension =
            i_2.m(
                    s_2.K(),
                    V6.b_2.z(),
                    null,
                    150,
                    y_2.b_2.MESSAGE,
                    false,
                    V6.b_2.class);

    /**
     * Adds each field exactly once; a field missing from this list never reaches the registry.
     */
    public static void registerAllExtensions(c7.g_2 registry) {
        registry.a(intExtension);
        registry.a(firstMessageExtension);
        registry.a(secondMessageExtension);
        registry.a(thirdMessageExtension);
        registry.a(fourthMessageExtension);
        registry.a(fifthMessageExtension);
        registry.a(sixthMessageExtension);
        registry.a(singleMessageExtension);
        registry.a(seventhMessageExtension);
        registry.a(eighthMessageExtension);
        registry.a(ninthMessageExtension);
        registry.a(tenthMessageExtension);
    }
}
