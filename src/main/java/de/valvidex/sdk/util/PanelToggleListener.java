package de.valvidex.sdk.util;

import android.view.View;

/** A click shows the other panel if it is hidden, and hides it if it is shown. */
public class PanelToggleListener implements View.OnClickListener {
    private final View panel;

    public PanelToggleListener(View panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
