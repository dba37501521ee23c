/*
 * Binds the SDK frame layout: it inflates the layout or accepts an existing root, looks up each
 * required child once and keeps it in a public final field for the screen code. inflate only
 * builds the tree and passes it to bind. bind does the lookups in a fixed order and either returns
 * a fully populated binding or throws for the first child it cannot find. The root is typed as
 * AnimationAverseLinearLayout, so the layout's top element must be that view type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.views.AnimationAverseLinearLayout;

public final class SdkFrameBinding {
  /**
   * The root view, cast in the constructor call in bind; callers reach the children through the
   * public fields.
   */
  private final AnimationAverseLinearLayout root;

  public final LinearLayout headerLayout;

  public final LinearLayout contentLayout;

  public final TextView titleText;

  public final TextView subtitleText;

  public final RelativeLayout progressLayout;

  public final TextView messageText;

  public final Button primaryButton;

  public final TextView hintText;

  public final RelativeLayout detailsLayout;

  public final LinearLayout actionLayout;

  public final Button secondaryButton;

  public final TextView labelText;

  public final TextView valueText;

  public final Button tertiaryButton;

  public final TextView captionText;

  public final TextView footnoteText;

  /**
   * Typed as EditText, so the cast in bind throws ClassCastException if the layout places a plain
   * TextView under this id.
   */
  public final EditText inputField;

  public final Button submitButton;

  public final TextView statusText;

  public final Button cancelButton;

  /**
   * Private, so instances come only from bind, which has already checked every child argument for
   * null. The parameters include runs of the same type, such as several TextView and Button values
   * in a row. The argument order in bind must follow this list exactly, or views land in the wrong
   * fields without a compile error.
   */
  private SdkFrameBinding(AnimationAverseLinearLayout root, LinearLayout headerLayout,
      LinearLayout contentLayout, TextView titleText, TextView subtitleText,
      RelativeLayout progressLayout, TextView messageText, Button primaryButton, TextView hintText,
      RelativeLayout detailsLayout, LinearLayout actionLayout, Button secondaryButton,
      TextView labelText, TextView valueText, Button tertiaryButton, TextView captionText,
      TextView footnoteText, EditText inputField, Button submitButton, TextView statusText,
      Button cancelButton) {
    this.root = root;
    this.headerLayout = headerLayout;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.progressLayout = progressLayout;
    this.messageText = messageText;
    this.primaryButton = primaryButton;
    this.hintText = hintText;
    this.detailsLayout = detailsLayout;
    this.actionLayout = actionLayout;
    this.secondaryButton = secondaryButton;
    this.labelText = labelText;
    this.valueText = valueText;
    this.tertiaryButton = tertiaryButton;
    this.captionText = captionText;
    this.footnoteText = footnoteText;
    this.inputField = inputField;
    this.submitButton = submitButton;
    this.statusText = statusText;
    this.cancelButton = cancelButton;
  }

  /**
   * Inflates the frame layout into a new tree and binds it. parent is passed to the inflater for
   * layout params, and it must be non-null when attachToParent is true because addView is called
   * on it.
   */
  public static SdkFrameBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes the call return the layout's own root, which bind needs to search and to
    // cast.
    View root = inflater.inflate(LayoutIds.sdkFrame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a view inflated from the frame layout, or one with the same ids and view types. Each
   * child is found with ViewBindings.findChildViewById, which searches beneath the given view. A
   * null result breaks out of the labelled block and skips every later lookup.
   */
  public static SdkFrameBinding bind(View view) {
    // Set before each lookup so that after a break it still names the child that was not found.
    int id;
    missingId: {
      id = ViewIds.sdkFrameHeaderLayout;
      LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (headerLayout == null) break missingId;

      id = ViewIds.sdkFrameContentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (contentLayout == null) break missingId;

      id = ViewIds.sdkFrameTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
      if (titleText == null) break missingId;

      id = ViewIds.sdkFrameSubtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(view, id);
      if (subtitleText == null) break missingId;

      id = ViewIds.sdkFrameProgressLayout;
      RelativeLayout progressLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (progressLayout == null) break missingId;

      id = ViewIds.sdkFrameMessageText;
      TextView messageText = (TextView) ViewBindings.findChildViewById(view, id);
      if (messageText == null) break missingId;

      id = ViewIds.sdkFramePrimaryButton;
      Button primaryButton = (Button) ViewBindings.findChildViewById(view, id);
      if (primaryButton == null) break missingId;

      id = ViewIds.sdkFrameHintText;
      TextView hintText = (TextView) ViewBindings.findChildViewById(view, id);
      if (hintText == null) break missingId;

      id = ViewIds.sdkFrameDetailsLayout;
      RelativeLayout detailsLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (detailsLayout == null) break missingId;

      id = ViewIds.sdkFrameActionLayout;
      LinearLayout actionLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (actionLayout == null) break missingId;

      id = ViewIds.sdkFrameSecondaryButton;
      Button secondaryButton = (Button) ViewBindings.findChildViewById(view, id);
      if (secondaryButton == null) break missingId;

      id = ViewIds.sdkFrameLabelText;
      TextView labelText = (TextView) ViewBindings.findChildViewById(view, id);
      if (labelText == null) break missingId;

      id = ViewIds.sdkFrameValueText;
      TextView valueText = (TextView) ViewBindings.findChildViewById(view, id);
      if (valueText == null) break missingId;

      id = ViewIds.sdkFrameTertiaryButton;
      Button tertiaryButton = (Button) ViewBindings.findChildViewById(view, id);
      if (tertiaryButton == null) break missingId;

      id = ViewIds.sdkFrameCaptionText;
      TextView captionText = (TextView) ViewBindings.findChildViewById(view, id);
      if (captionText == null) break missingId;

      id = ViewIds.sdkFrameFootnoteText;
      TextView footnoteText = (TextView) ViewBindings.findChildViewById(view, id);
      if (footnoteText == null) break missingId;

      id = ViewIds.sdkFrameInputField;
      EditText inputField = (EditText) ViewBindings.findChildViewById(view, id);
      if (inputField == null) break missingId;

      id = ViewIds.sdkFrameSubmitButton;
      Button submitButton = (Button) ViewBindings.findChildViewById(view, id);
      if (submitButton == null) break missingId;

      id = ViewIds.sdkFrameStatusText;
      TextView statusText = (TextView) ViewBindings.findChildViewById(view, id);
      if (statusText == null) break missingId;

      id = ViewIds.sdkFrameCancelButton;
      Button cancelButton = (Button) ViewBindings.findChildViewById(view, id);
      if (cancelButton == null) break missingId;

      // The root is cast only here, after all twenty lookups succeed, so a root of another type
      // throws ClassCastException rather than the missing-view error.
      return new SdkFrameBinding((AnimationAverseLinearLayout) view, headerLayout, contentLayout,
          titleText, subtitleText, progressLayout, messageText, primaryButton, hintText,
          detailsLayout, actionLayout, secondaryButton, labelText, valueText, tertiaryButton,
          captionText, footnoteText, inputField, submitButton, statusText, cancelButton);
    }
    // Runs only after a break. getResourceName turns id into its package:type/name text, so the
    // message identifies the layout entry that was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
