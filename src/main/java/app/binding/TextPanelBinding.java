/*
 * Inflates the text panel layout or wraps an existing one, finding its left and right layouts and
 * its title text once and keeping them in public fields. bind returns a binding when the required
 * views exist and otherwise throws, naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.LayoutIds;

public final class TextPanelBinding {
  private final RelativeLayout root;

  /**
   * May be null when the layout has no such child, since bind stores its lookup result without a
   * check; callers must test it before use.
   */
  public final LinearLayout leftLayout;

  public final LinearLayout rightLayout;

  public final TextView titleText;

  private TextPanelBinding(RelativeLayout root, LinearLayout leftLayout, LinearLayout rightLayout,
      TextView titleText) {
    this.root = root;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.titleText = titleText;
  }

  public static TextPanelBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.textPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TextPanelBinding bind(View view) {
    int id;
    missingId: {
      // Optional view: may be absent in some layout variants, so it is not null-checked.
      LinearLayout leftLayout = (LinearLayout) ViewBindings.findChildViewById(view, ViewIds.textPanelLeftLayout);

      // id is first assigned here rather than for leftLayout, because only the required lookups
      // can reach the throw that reads it.
      id = ViewIds.textPanelRightLayout;
      LinearLayout rightLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (rightLayout == null) break missingId;

      id = ViewIds.textPanelTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
      if (titleText == null) break missingId;

      return new TextPanelBinding((RelativeLayout) view, leftLayout, rightLayout, titleText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
