package material;

import de.valvidex.R;

/** Default styles of the material widgets. */
public final class Style {
    public static final int checkBoxDefault = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

    private Style() {
    }
}
