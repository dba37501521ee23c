/*
 * Inflates a panel layout and looks up its title text, action button and subtitle text once,
 * keeping each in a public final field. inflate builds the view tree and passes it to bind, which
 * does every lookup. bind can also be called by itself on a view that is already inflated.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.LayoutIds;

public final class ButtonPanelBinding2 {
  private final RelativeLayout root;

  public final TextView titleText;

  public final Button actionButton;

  public final TextView subtitleText;

  private ButtonPanelBinding2(RelativeLayout root, TextView titleText, Button actionButton,
      TextView subtitleText) {
    this.root = root;
    this.titleText = titleText;
    this.actionButton = actionButton;
    this.subtitleText = subtitleText;
  }

  public static ButtonPanelBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so this returns the layout's own root rather than the parent, and
    // that root is what bind needs.
    View root = inflater.inflate(LayoutIds.esignForwarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ButtonPanelBinding2 bind(View view) {
    int id;
    missingId: {
      id = ViewIds.esignForwardingTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
      if (titleText == null) break missingId;

      id = ViewIds.esignForwardingActionButton;
      Button actionButton = (Button) ViewBindings.findChildViewById(view, id);
      if (actionButton == null) break missingId;

      id = ViewIds.esignForwardingSubtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
      if (subtitleText == null) break missingId;

      // The root is cast only here, after all three lookups pass, so a root that is not a
      // RelativeLayout throws ClassCastException rather than the missing-view error.
      return new ButtonPanelBinding2((RelativeLayout) view, titleText, actionButton, subtitleText);
    }
    // Reached only by a break, so id holds the lookup that failed and the message names that one
    // view; views after it are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
