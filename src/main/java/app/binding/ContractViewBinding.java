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

import M0.a_2;
import de.valvidex.sdk.l_2;
import de.valvidex.sdk.m_2;
import de.valvidex.sdk.views.ESignConsentView;
import de.valvidex.sdk.views.PDFWebView;
import de.valvidex.sdk.views.SignContractView;

/**
 * Same fail-fast scheme as the other bindings, over a larger set of children. Every public field
 * is non-null after bind, and frameLayoutSeven is the same object as root.
 */
public final class ContractViewBinding {
  private final RelativeLayout root;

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

  public final RelativeLayout frameLayoutSeven;

  public final WebView webView;

  public final WebView secondaryWebView;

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

  public static ContractViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(m_2.O, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order written, so when several views are missing the reported id is the
   * first absent one here. Reordering the steps changes which id the error names.
   */
  public static ContractViewBinding bind(View view) {
    int id;
    missingId: {
      id = l_2.E;
      // No cast here, so a view of any type under this id is accepted. The same holds for
      // dividerView.
      View overlayView = a_2.a(view, id);
      if (overlayView == null) break missingId;

      id = l_2.K;
      Button actionButton = (Button) a_2.a(view, id);
      if (actionButton == null) break missingId;

      id = l_2.N;
      LinearLayout panelLayout = (LinearLayout) a_2.a(view, id);
      if (panelLayout == null) break missingId;

      id = l_2.X1;
      ImageView iconImage = (ImageView) a_2.a(view, id);
      if (iconImage == null) break missingId;

      id = l_2.h2;
      TextView titleText = (TextView) a_2.a(view, id);
      if (titleText == null) break missingId;

      id = l_2.D2;
      ESignConsentView consentView = (ESignConsentView) a_2.a(view, id);
      if (consentView == null) break missingId;

      id = l_2.E2;
      View dividerView = a_2.a(view, id);
      if (dividerView == null) break missingId;

      id = l_2.I2;
      LinearLayout footerLayout = (LinearLayout) a_2.a(view, id);
      if (footerLayout == null) break missingId;

      id = l_2.J2;
      LinearLayout bodyLayout = (LinearLayout) a_2.a(view, id);
      if (bodyLayout == null) break missingId;

      id = l_2.L2;
      Button retryButton = (Button) a_2.a(view, id);
      if (retryButton == null) break missingId;

      id = l_2.M2;
      ImageView logoImage = (ImageView) a_2.a(view, id);
      if (logoImage == null) break missingId;

      id = l_2.N2;
      ImageView statusImage = (ImageView) a_2.a(view, id);
      if (statusImage == null) break missingId;

      id = l_2.O2;
      Button skipButton = (Button) a_2.a(view, id);
      if (skipButton == null) break missingId;

      id = l_2.R2;
      RelativeLayout frameLayoutOne = (RelativeLayout) a_2.a(view, id);
      if (frameLayoutOne == null) break missingId;

      id = l_2.S2;
      RelativeLayout frameLayoutTwo = (RelativeLayout) a_2.a(view, id);
      if (frameLayoutTwo == null) break missingId;

      id = l_2.T2;
      RelativeLayout frameLayoutThree = (RelativeLayout) a_2.a(view, id);
      if (frameLayoutThree == null) break missingId;

      id = l_2.U2;
      RelativeLayout frameLayoutFour = (RelativeLayout) a_2.a(view, id);
      if (frameLayoutFour == null) break missingId;

      id = l_2.V2;
      TextView detailText = (TextView) a_2.a(view, id);
      if (detailText == null) break missingId;

      id = l_2.W2;
      LinearLayout infoLayout = (LinearLayout) a_2.a(view, id);
      if (infoLayout == null) break missingId;

      id = l_2.X2;
      TextView summaryText = (TextView) a_2.a(view, id);
      if (summaryText == null) break missingId;

      id = l_2.Y2;
      RelativeLayout frameLayoutFive = (RelativeLayout) a_2.a(view, id);
      if (frameLayoutFive == null) break missingId;

      id = l_2.S4;
      RelativeLayout frameLayoutSix = (RelativeLayout) a_2.a(view, id);
      if (frameLayoutSix == null) break missingId;

      // The root is taken as is with no lookup and no id, so a non-RelativeLayout root throws a
      // ClassCastException here. That happens only after the earlier lookups have passed, and it
      // is never reported by id.
      RelativeLayout frameLayoutSeven = (RelativeLayout) view;

      id = l_2.J5;
      WebView webView = (WebView) a_2.a(view, id);
      if (webView == null) break missingId;

      id = l_2.K5;
      WebView secondaryWebView = (WebView) a_2.a(view, id);
      if (secondaryWebView == null) break missingId;

      id = l_2.U5;
      PDFWebView pdfView = (PDFWebView) a_2.a(view, id);
      if (pdfView == null) break missingId;

      id = l_2.g6;
      RelativeLayout frameLayoutEight = (RelativeLayout) a_2.a(view, id);
      if (frameLayoutEight == null) break missingId;

      id = l_2.h6;
      TextView labelOne = (TextView) a_2.a(view, id);
      if (labelOne == null) break missingId;

      id = l_2.i6;
      TextView labelTwo = (TextView) a_2.a(view, id);
      if (labelTwo == null) break missingId;

      id = l_2.k6;
      TextView labelThree = (TextView) a_2.a(view, id);
      if (labelThree == null) break missingId;

      id = l_2.m6;
      TextView labelFour = (TextView) a_2.a(view, id);
      if (labelFour == null) break missingId;

      id = l_2.o6;
      ProgressBar progressBar = (ProgressBar) a_2.a(view, id);
      if (progressBar == null) break missingId;

      id = l_2.p6;
      ProgressBar secondaryProgressBar = (ProgressBar) a_2.a(view, id);
      if (secondaryProgressBar == null) break missingId;

      id = l_2.T6;
      Button confirmButton = (Button) a_2.a(view, id);
      if (confirmButton == null) break missingId;

      id = l_2.Y6;
      SignContractView contractView = (SignContractView) a_2.a(view, id);
      if (contractView == null) break missingId;

      id = l_2.r8;
      LinearLayout bottomLayout = (LinearLayout) a_2.a(view, id);
      if (bottomLayout == null) break missingId;

      id = l_2.H8;
      LinearLayout secondaryBottomLayout = (LinearLayout) a_2.a(view, id);
      if (secondaryBottomLayout == null) break missingId;

      // frameLayoutSeven appears twice, as root and again as the public frameLayoutSeven field.
      // Both refer to the bound view itself.
      return new ContractViewBinding(frameLayoutSeven, overlayView, actionButton, panelLayout,
          iconImage, titleText, consentView, dividerView, footerLayout, bodyLayout, retryButton,
          logoImage, statusImage, skipButton, frameLayoutOne, frameLayoutTwo, frameLayoutThree,
          frameLayoutFour, detailText, infoLayout, summaryText, frameLayoutFive, frameLayoutSix,
          frameLayoutSeven, webView, secondaryWebView, pdfView, frameLayoutEight, labelOne, labelTwo,
          labelThree, labelFour, progressBar, secondaryProgressBar, confirmButton, contractView,
          bottomLayout, secondaryBottomLayout);
    }
    // id here is always one that was actually looked up and found missing. The root cast never
    // breaks to this point.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }
}
