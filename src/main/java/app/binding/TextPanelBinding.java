package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import M0.a_2;
import de.valvidex.sdk.l_2;
import de.valvidex.sdk.m_2;

/**
 * Two views are required and one is optional. Unlike the other bindings, one public field may be
 * null after a successful bind.
 */
public final class TextPanelBinding {
  private final RelativeLayout root;

  /**
   * Callers must check this for null before use; bind never guarantees it.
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
    View root = inflater.inflate(m_2.R, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * leftLayout is looked up without setting id, so a missing leftLayout can never be the id named
   * in the exception.
   */
  public static TextPanelBinding bind(View view) {
    int id;
    missingId: {
      // Optional view: may be absent in some layout variants, so it is not null-checked.
      LinearLayout leftLayout = (LinearLayout) a_2.a(view, l_2.W1);

      id = l_2.C2;
      LinearLayout rightLayout = (LinearLayout) a_2.a(view, id);
      if (rightLayout == null) break missingId;

      id = l_2.H7;
      TextView titleText = (TextView) a_2.a(view, id);
      if (titleText == null) break missingId;

      return new TextPanelBinding((RelativeLayout) view, leftLayout, rightLayout, titleText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
