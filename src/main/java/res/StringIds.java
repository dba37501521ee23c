/*
 * Re-exports the NFC dialog title string id from R.
 */
package res;

import de.valvidex.R;

public final class StringIds {
    public static final int nfc_dialog_title = R.string.nfc_dialog_title;

    private StringIds() {
    }
}
