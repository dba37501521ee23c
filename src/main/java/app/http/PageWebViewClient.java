package app.http;

import android.webkit.WebViewClient;

/** Web view client of the contract pages; callers override the page events they follow. */
public class PageWebViewClient extends WebViewClient {
}
