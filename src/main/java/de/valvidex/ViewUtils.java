/*
 * Holds two static helpers: one reads the "token" query parameter from StartActivity's launch URI,
 * the other gives a button a pressed/normal background.
 */
package de.valvidex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;

abstract class ViewUtils {
    public static String getToken(Context context) {
        // The context must be a StartActivity, or this cast throws ClassCastException.
        StartActivity act = (StartActivity) context;
        Uri uri = act.getIntent().getData();
        if (uri != null) {
            return uri.getQueryParameter("token");
        }
        return null;
    }

    public static void setButtonBackground(View button) {
        Drawable normalShape = button.getResources().getDrawable(R.drawable.button_background_normal);//save normal button color as Drawable
        Drawable pressedShape = button.getResources().getDrawable(R.drawable.button_background_pressed);//save pressed button color as Drawable

        // States match in insertion order, so a pressed enabled button gets the pressed shape. The
        // empty state set matches everything else, including disabled buttons.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedShape);//pressed state
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalShape);//enabled state
        stateListDrawable.addState(new int[]{}, pressedShape);//any other state
        button.setBackgroundDrawable(stateListDrawable);
    }
}
