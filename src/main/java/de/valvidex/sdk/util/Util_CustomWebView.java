package de.valvidex.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the SDK's screens (PDF viewer, signing pages). */
public class Util_CustomWebView extends WebView {

    public Util_CustomWebView(Context context) {
        super(context);
    }

    public Util_CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
