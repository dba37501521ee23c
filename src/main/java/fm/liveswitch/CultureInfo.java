/*
 * Hands out one shared invariant culture object through getInvariantCulture.
 */
package fm.liveswitch;

public class CultureInfo {
    private static final CultureInfo INVARIANT = new CultureInfo();

    public static CultureInfo getInvariantCulture() {
        return INVARIANT;
    }
}
