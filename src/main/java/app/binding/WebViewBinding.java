/*
 * Inflates the web view panel or wraps an existing root, resolving its spinner, progress bar and
 * custom web view once into public fields. bind returns a binding when all three are present and
 * throws otherwise. The root LinearLayout is exposed as contentLayout as well as held privately.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.viewbinding.ViewBindings;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.util.Util_CustomWebView;

public final class WebViewBinding {
  private final LinearLayout root;

  public final Spinner spinner;

  public final ProgressBar progressBar;

  public final LinearLayout contentLayout;

  public final Util_CustomWebView webView;

  private WebViewBinding(LinearLayout root, Spinner spinner, ProgressBar progressBar,
      LinearLayout contentLayout, Util_CustomWebView webView) {
    this.root = root;
    this.spinner = spinner;
    this.progressBar = progressBar;
    this.contentLayout = contentLayout;
    this.webView = webView;
  }

  public static WebViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.webViewPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebViewBinding bind(View view) {
    int id;
    missingId: {
      id = ViewIds.webViewPanelSpinner;
      Spinner spinner = (Spinner) ViewBindings.findChildViewById(view, id);
      if (spinner == null) break missingId;

      id = ViewIds.webViewPanelProgressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
      if (progressBar == null) break missingId;

      // The root itself is used as contentLayout, with no lookup and no id, so it can fail only by
      // not being a LinearLayout, which throws ClassCastException.
      LinearLayout contentLayout = (LinearLayout) view;

      id = ViewIds.webViewPanelWebView;
      Util_CustomWebView webView = (Util_CustomWebView) ViewBindings.findChildViewById(view, id);
      if (webView == null) break missingId;

      // contentLayout fills both the root slot and the contentLayout slot, so those two fields
      // refer to the same view.
      return new WebViewBinding(contentLayout, spinner, progressBar, contentLayout, webView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
