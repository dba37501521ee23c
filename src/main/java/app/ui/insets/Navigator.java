/*
 * Opens a web address with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is
 * not an activity.
 */
package app.ui.insets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class Navigator {
    private Navigator() {
    }

    /** Opens the web address in the browser. */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
