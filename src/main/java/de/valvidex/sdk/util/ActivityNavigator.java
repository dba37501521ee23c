package de.valvidex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.app.NotificationManagerCompat;

/** Moves between and out of the SDK's screens. */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Empties the field and hides the keyboard that typed into it. */
    public static void clearInput(Context context, EditText field) {
        field.setText("");
        hideKeyboard(context, field);
    }

    /** Leaves the identification: the notifications that the SDK shows during it are taken away. */
    public static void navigateBack(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /** The result reached the app: the identification is left. */
    public static void onResultDelivered(Context context) {
        navigateBack(context);
    }
}
