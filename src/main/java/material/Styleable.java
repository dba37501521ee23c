package material;

import de.valvidex.R;

/** Styleable attribute sets of the material widgets, with the index of each attribute. */
public final class Styleable {
    public static final int[] CheckBox = R.styleable.MaterialCheckBox;
    public static final int CheckBox_buttonTint = R.styleable.MaterialCheckBox_buttonTint;
    public static final int CheckBox_useMaterialThemeColors = R.styleable.MaterialCheckBox_useMaterialThemeColors;

    private Styleable() {
    }
}
