/*
 * Binds the contract screen layout: it inflates the layout or takes an existing root, then finds
 * each named child once and stores it in a public final field for the screen code. inflate only
 * builds the tree and forwards it to bind. bind does all lookups in a fixed order and either
 * returns a complete binding or throws on the first child that is missing. The root view serves
 * twice, as the private root and as the public frameLayoutSeven, so those two fields point to the
 * same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.views.ESignConsentView;
import de.valvidex.sdk.views.PDFWebView;
import de.valvidex.sdk.views.SignContractView;

public final class ContractViewBinding {
  /**
   * The inflated root, cast to RelativeLayout in bind; it is the same object as frameLayoutSeven.
   */
  private final RelativeLayout root;

  /**
   * Held as a plain View, so its lookup in bind needs no cast and cannot fail on type.
   */
  public final View overlayView;

  public final Button actionButton;

  public final LinearLayout panelLayout;

  public final ImageView iconImage;

  public final TextView titleText;

  public final ESignConsentView consentView;

  public final View dividerView;

  public final LinearLayout footerLayout;

  public final LinearLayout bodyLayout;

  public final Button retryButton;

  public final ImageView logoImage;

  public final ImageView statusImage;

  public final Button skipButton;

  public final RelativeLayout frameLayoutOne;

  public final RelativeLayout frameLayoutTwo;

  public final RelativeLayout frameLayoutThree;

  public final RelativeLayout frameLayoutFour;

  public final TextView detailText;

  public final LinearLayout infoLayout;

  public final TextView summaryText;

  public final RelativeLayout frameLayoutFive;

  public final RelativeLayout frameLayoutSix;

  /**
   * Not looked up by id: bind sets this to the root view itself.
   */
  public final RelativeLayout frameLayoutSeven;

  public final WebView webView;

  public final WebView secondaryWebView;

  /**
   * Cast to the custom PDFWebView type in bind, so a layout that puts any other view type under
   * that id throws ClassCastException rather than the missing-view NullPointerException.
   */
  public final PDFWebView pdfView;

  public final RelativeLayout frameLayoutEight;

  public final TextView labelOne;

  public final TextView labelTwo;

  public final TextView labelThree;

  public final TextView labelFour;

  public final ProgressBar progressBar;

  public final ProgressBar secondaryProgressBar;

  public final Button confirmButton;

  public final SignContractView contractView;

  public final LinearLayout bottomLayout;

  public final LinearLayout secondaryBottomLayout;

  /**
   * Private, so instances come only from bind, which has already null-checked every child
   * argument; the constructor just stores the references. The parameter order must match the
   * argument list in bind. Many neighbouring parameters share a type, so a swap would still
   * compile and put views in the wrong fields.
   */
  private ContractViewBinding(RelativeLayout root, View overlayView, Button actionButton,
      LinearLayout panelLayout, ImageView iconImage, TextView titleText,
      ESignConsentView consentView, View dividerView, LinearLayout footerLayout,
      LinearLayout bodyLayout, Button retryButton, ImageView logoImage, ImageView statusImage,
      Button skipButton, RelativeLayout frameLayoutOne, RelativeLayout frameLayoutTwo,
      RelativeLayout frameLayoutThree, RelativeLayout frameLayoutFour, TextView detailText,
      LinearLayout infoLayout, TextView summaryText, RelativeLayout frameLayoutFive,
      RelativeLayout frameLayoutSix, RelativeLayout frameLayoutSeven, WebView webView,
      WebView secondaryWebView, PDFWebView pdfView, RelativeLayout frameLayoutEight,
      TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour,
      ProgressBar progressBar, ProgressBar secondaryProgressBar, Button confirmButton,
      SignContractView contractView, LinearLayout bottomLayout,
      LinearLayout secondaryBottomLayout) {
    this.root = root;
    this.overlayView = overlayView;
    this.actionButton = actionButton;
    this.panelLayout = panelLayout;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.consentView = consentView;
    this.dividerView = dividerView;
    this.footerLayout = footerLayout;
    this.bodyLayout = bodyLayout;
    this.retryButton = retryButton;
    this.logoImage = logoImage;
    this.statusImage = statusImage;
    this.skipButton = skipButton;
    this.frameLayoutOne = frameLayoutOne;
    this.frameLayoutTwo = frameLayoutTwo;
    this.frameLayoutThree = frameLayoutThree;
    this.frameLayoutFour = frameLayoutFour;
    this.detailText = detailText;
    this.infoLayout = infoLayout;
    this.summaryText = summaryText;
    this.frameLayoutFive = frameLayoutFive;
    this.frameLayoutSix = frameLayoutSix;
    this.frameLayoutSeven = frameLayoutSeven;
    this.webView = webView;
    this.secondaryWebView = secondaryWebView;
    this.pdfView = pdfView;
    this.frameLayoutEight = frameLayoutEight;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.progressBar = progressBar;
    this.secondaryProgressBar = secondaryProgressBar;
    this.confirmButton = confirmButton;
    this.contractView = contractView;
    this.bottomLayout = bottomLayout;
    this.secondaryBottomLayout = secondaryBottomLayout;
  }

  /**
   * Builds a fresh view tree from the contract layout and binds it. parent is also given to the
   * inflater so the root gets layout params that suit that parent. parent must be non-null when
   * attachToParent is true, because addView is called on it.
   */
  public static ContractViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the call returns the layout's own root rather than the parent;
    // bind must receive that root to search its children and to cast it.
    View root = inflater.inflate(LayoutIds.contractView, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind throws, the inflated view stays inside the
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout. Each required child is found with
   * ViewBindings.findChildViewById, which searches below the given view. A null result jumps out
   * of the labelled block to the throw at the end.
   */
  public static ContractViewBinding bind(View view) {
    // Holds the id of the lookup in progress; it is set before each search so the error path can
    // name the view that was missing.
    int id;
    // The labelled block replaces one throw per lookup: any break lands just after it, and only a
    // full pass reaches the return inside.
    missingId: {
      id = ViewIds.contractViewOverlayView;
      View overlayView = ViewBindings.findChildViewById(view, id);
      if (overlayView == null) break missingId;

      id = ViewIds.contractViewActionButton;
      // A wrong view type under an id raises ClassCastException here, before the null check, so
      // only an absent view leads to the missing-view message.
      Button actionButton = (Button) ViewBindings.findChildViewById(view, id);
      if (actionButton == null) break missingId;

      id = ViewIds.contractViewPanelLayout;
      LinearLayout panelLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (panelLayout == null) break missingId;

      id = ViewIds.contractViewIconImage;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(view, id);
      if (iconImage == null) break missingId;

      id = ViewIds.contractViewTitleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(view, id);
      if (titleText == null) break missingId;

      id = ViewIds.contractViewConsentView;
      ESignConsentView consentView = (ESignConsentView) ViewBindings.findChildViewById(view, id);
      if (consentView == null) break missingId;

      id = ViewIds.contractViewDividerView;
      View dividerView = ViewBindings.findChildViewById(view, id);
      if (dividerView == null) break missingId;

      id = ViewIds.contractViewFooterLayout;
      LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (footerLayout == null) break missingId;

      id = ViewIds.contractViewBodyLayout;
      LinearLayout bodyLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (bodyLayout == null) break missingId;

      id = ViewIds.contractViewRetryButton;
      Button retryButton = (Button) ViewBindings.findChildViewById(view, id);
      if (retryButton == null) break missingId;

      id = ViewIds.contractViewLogoImage;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(view, id);
      if (logoImage == null) break missingId;

      id = ViewIds.contractViewStatusImage;
      ImageView statusImage = (ImageView) ViewBindings.findChildViewById(view, id);
      if (statusImage == null) break missingId;

      id = ViewIds.contractViewSkipButton;
      Button skipButton = (Button) ViewBindings.findChildViewById(view, id);
      if (skipButton == null) break missingId;

      id = ViewIds.contractViewFrameLayoutOne;
      RelativeLayout frameLayoutOne = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (frameLayoutOne == null) break missingId;

      id = ViewIds.contractViewFrameLayoutTwo;
      RelativeLayout frameLayoutTwo = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (frameLayoutTwo == null) break missingId;

      id = ViewIds.contractViewFrameLayoutThree;
      RelativeLayout frameLayoutThree = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (frameLayoutThree == null) break missingId;

      id = ViewIds.contractViewFrameLayoutFour;
      RelativeLayout frameLayoutFour = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (frameLayoutFour == null) break missingId;

      id = ViewIds.contractViewDetailText;
      TextView detailText = (TextView) ViewBindings.findChildViewById(view, id);
      if (detailText == null) break missingId;

      id = ViewIds.contractViewInfoLayout;
      LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (infoLayout == null) break missingId;

      id = ViewIds.contractViewSummaryText;
      TextView summaryText = (TextView) ViewBindings.findChildViewById(view, id);
      if (summaryText == null) break missingId;

      id = ViewIds.contractViewFrameLayoutFive;
      RelativeLayout frameLayoutFive = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (frameLayoutFive == null) break missingId;

      id = ViewIds.contractViewFrameLayoutSix;
      RelativeLayout frameLayoutSix = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (frameLayoutSix == null) break missingId;

      // The root is reused rather than searched for, so it cannot be missing and no id is assigned
      // for it. If the root is not a RelativeLayout, the cast throws ClassCastException here,
      // after the first twenty-two children have already been found.
      RelativeLayout frameLayoutSeven = (RelativeLayout) view;

      id = ViewIds.contractViewWebView;
      WebView webView = (WebView) ViewBindings.findChildViewById(view, id);
      if (webView == null) break missingId;

      id = ViewIds.contractViewSecondaryWebView;
      WebView secondaryWebView = (WebView) ViewBindings.findChildViewById(view, id);
      if (secondaryWebView == null) break missingId;

      id = ViewIds.contractViewPdfView;
      PDFWebView pdfView = (PDFWebView) ViewBindings.findChildViewById(view, id);
      if (pdfView == null) break missingId;

      id = ViewIds.contractViewFrameLayoutEight;
      RelativeLayout frameLayoutEight = (RelativeLayout) ViewBindings.findChildViewById(view, id);
      if (frameLayoutEight == null) break missingId;

      id = ViewIds.contractViewLabelOne;
      TextView labelOne = (TextView) ViewBindings.findChildViewById(view, id);
      if (labelOne == null) break missingId;

      id = ViewIds.contractViewLabelTwo;
      TextView labelTwo = (TextView) ViewBindings.findChildViewById(view, id);
      if (labelTwo == null) break missingId;

      id = ViewIds.contractViewLabelThree;
      TextView labelThree = (TextView) ViewBindings.findChildViewById(view, id);
      if (labelThree == null) break missingId;

      id = ViewIds.contractViewLabelFour;
      TextView labelFour = (TextView) ViewBindings.findChildViewById(view, id);
      if (labelFour == null) break missingId;

      id = ViewIds.contractViewProgressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
      if (progressBar == null) break missingId;

      id = ViewIds.contractViewSecondaryProgressBar;
      ProgressBar secondaryProgressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
      if (secondaryProgressBar == null) break missingId;

      id = ViewIds.contractViewConfirmButton;
      Button confirmButton = (Button) ViewBindings.findChildViewById(view, id);
      if (confirmButton == null) break missingId;

      id = ViewIds.contractViewContractView;
      SignContractView contractView = (SignContractView) ViewBindings.findChildViewById(view, id);
      if (contractView == null) break missingId;

      id = ViewIds.contractViewBottomLayout;
      LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (bottomLayout == null) break missingId;

      id = ViewIds.contractViewSecondaryBottomLayout;
      LinearLayout secondaryBottomLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (secondaryBottomLayout == null) break missingId;

      // frameLayoutSeven is passed twice, first as the root argument and then in its own slot, so
      // the root and that public field hold the same view. Every other argument has passed its
      // null check, so every public field of the result is non-null.
      return new ContractViewBinding(frameLayoutSeven, overlayView, actionButton, panelLayout,
          iconImage, titleText, consentView, dividerView, footerLayout, bodyLayout, retryButton,
          logoImage, statusImage, skipButton, frameLayoutOne, frameLayoutTwo, frameLayoutThree,
          frameLayoutFour, detailText, infoLayout, summaryText, frameLayoutFive, frameLayoutSix,
          frameLayoutSeven, webView, secondaryWebView, pdfView, frameLayoutEight, labelOne, labelTwo,
          labelThree, labelFour, progressBar, secondaryProgressBar, confirmButton, contractView,
          bottomLayout, secondaryBottomLayout);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message shows
    // which layout entry is missing. It throws Resources.NotFoundException instead if the id is
    // unknown to the view's resources.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
