package de.valvidex.sdk;

import base.BaseActivity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.valvidex.sdk.util.ActivityNavigator;

/**
 * Activities that call setupUI on a view tree get the keyboard hidden whenever the user touches
 * outside a text field.
 */
public abstract class KeyboardDismissBase extends BaseActivity {
    public void setupUI(View view) {

        // EditText views are skipped so that touching a field never hides the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ActivityNavigator.hideKeyboard(KeyboardDismissBase.this);
                    // Only ACTION_UP on a non-clickable view is consumed and turned into a click.
                    // Other events return false and reach the view's own handling.
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.isClickable()) {
                        v.performClick();
                        return true;
                    }
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and set them up recursively.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }

    }
}
