/*
 * Builds a horizontal title bar in code, with no layout file: a title that takes whatever width is
 * left and a cancel button with a cross at the end. Callers set the title text and the action the
 * button runs.
 */
package de.valvidex.android.eid.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of the eID screens: the screen's title and a cancel button.
 */
public class HeaderView extends LinearLayout {
    private final TextView titleView;
    private final Button cancelButton;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        // Width 0 with weight 1 gives the title only the room the button leaves, so the button
        // always keeps its own width.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cancelButton = new Button(context);
        cancelButton.setText("\u2715");
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setCancelAction(Runnable action) {
        // Each call replaces the earlier listener.
        cancelButton.setOnClickListener(v -> action.run());
    }
}
