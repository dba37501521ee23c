/*
 * Keeps one TextView with the waiting-list position, either over an attached container or over the
 * activity's content frame. setWaitingPosition stores the number and updates the view only if the
 * view already exists. show creates and adds the view on its first call, then always shows the
 * stored number. stop removes the view and forgets it. attach takes effect only if it is called
 * before show creates the view, because the parent is chosen only then.
 */
package de.valvidex.sdk.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows the user's place on the waiting list over the activity while it waits. */
public class CompletionHelper {
    private final Activity activity;
    private ViewGroup container;
    private TextView positionView;
    private int waitingPosition;

    public CompletionHelper(Activity activity) {
        this.activity = activity;
    }

    /** The position shows in this container; without one it shows over the whole screen. */
    public void attach(View container) {
        // A View that is not a ViewGroup fails here with a ClassCastException.
        this.container = (ViewGroup) container;
    }

    public void setWaitingPosition(int position) {
        waitingPosition = position;
        if (positionView != null) {
            positionView.setText(String.valueOf(position));
        }
    }

    public void show() {
        if (positionView == null) {
            positionView = new TextView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // android.R.id.content is the activity's content frame, which is a FrameLayout, so the
            // top-centre gravity in the params applies there.
            ViewGroup parent = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
            parent.addView(positionView, params);
        }
        positionView.setText(String.valueOf(waitingPosition));
    }

    public void stop() {
        if (positionView != null && positionView.getParent() instanceof ViewGroup) {
            ((ViewGroup) positionView.getParent()).removeView(positionView);
        }
        // The view is cleared even if it had no parent, so the next show builds and adds a fresh
        // view; the stored position is kept.
        positionView = null;
    }
}
