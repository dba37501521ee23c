package de.valvidex.sdk.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The waiting-list notification session: shows its notice in a container while the user waits to
 * be notified, and takes it away when the session completes or is released.
 */
public class SessionHandler {
    private final Context context;
    private TextView notice;
    private ViewGroup container;

    public SessionHandler(Context context) {
        this.context = context;
    }

    public void show(ViewGroup container) {
        release();
        this.container = container;
        notice = new TextView(context);
        notice.setText(Localization.getMessageOrDefault(context, "js.mobile.customised.waiting.screen.instruction2", Localization.waitingScreenInstruction2));
        container.addView(notice);
    }

    /** The confirmation came: the session is done and its notice goes. */
    public void complete() {
        release();
    }

    /** The session stops listening; its notice stays until released. */
    public void disconnect() {
        container = null;
    }

    public void release() {
        if (notice != null && notice.getParent() instanceof ViewGroup) {
            ((ViewGroup) notice.getParent()).removeView(notice);
        }
        notice = null;
    }
}
