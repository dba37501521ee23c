package res;

import de.valvidex.R;

/** Themes of the PIN screen's dialog and help sheet. */
public final class StyleIds {
    public static final int dialog_theme = R.style.eid_dialog_theme;
    public static final int bottom_sheet_theme = R.style.eid_bottom_sheet_theme;

    private StyleIds() {
    }
}
