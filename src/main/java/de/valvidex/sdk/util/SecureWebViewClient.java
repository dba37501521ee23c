package de.valvidex.sdk.util;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

/** Like {@link IdnowWebViewClient}, but loads only https pages; other links are dropped. */
public class SecureWebViewClient extends IdnowWebViewClient {
    public SecureWebViewClient(Context context) {
        super(context);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if ("https".equals(request.getUrl().getScheme())) {
            view.loadUrl(request.getUrl().toString());
        }
        return true;
    }
}
