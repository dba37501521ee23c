/*
 * Copies four theme attribute ids from the generated R.attr class into constants of this package,
 * and the private constructor blocks instances.
 */
package material;

import de.valvidex.R;

/** Theme attributes read by MaterialCheckBox. */
public final class Attr {
    public static final int checkboxStyle = R.attr.checkboxStyle;
    public static final int colorControlActivated = R.attr.colorControlActivated;
    public static final int colorControlHighlight = R.attr.colorControlHighlight;
    public static final int colorControlNormal = R.attr.colorControlNormal;

    private Attr() {
    }
}
