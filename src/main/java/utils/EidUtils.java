/*
 * Holds the PIN screen's modes and a dialog for a missing internet connection, whose text comes
 * from Localization, so a backend message can replace the bundled one.
 */
package utils;

import android.app.AlertDialog;
import android.content.Context;

import de.valvidex.R;

public final class EidUtils {
    /** The modes of the PIN entry screen. */
    public enum Screen {
        SCREEN_ENTER_CAN_CODE,
        SCREEN_ENTER_PERSONAL_6_DIGIT_PIN,
        SCREEN_ENTER_5_DIGIT_PIN,
        SCREEN_ENTER_NEW_6_DIGIT_PIN,
        SCREEN_RE_ENTER_NEW_6_PIN
    }

    private EidUtils() {
    }

    /**
     * The OK button has no listener and only closes the dialog.
     */
    public static void showNoInternetDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(Localization.getText(context, "js.mobile.eid.no.internet", R.string.eid_no_internet))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
