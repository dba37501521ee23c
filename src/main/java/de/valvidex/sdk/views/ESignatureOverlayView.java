/*
 * Builds its whole view tree in code as layers in one FrameLayout: a background, then the
 * preparation, native, web and progress columns. Layers added later draw on top of earlier ones.
 * The constructor ends with reset, so at first only the preparation layer shows. The activity
 * moves between states by calling the visibility setters. The next button's enabled state comes
 * from the signatureDrawn, signatureEnabled, drawingEnabled and autoStart flags, which
 * setDrawingEnabled and setSignatureDrawn combine.
 */
package de.valvidex.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

/**
 * The e-signing screen over the video activity: preparation (loading the contract), the native
 * signing (contract, consent rows, drawn signature, next / cancel), the web signing and the
 * progress / success states. Each part is shown or hidden by the activity.
 */
public class ESignatureOverlayView extends FrameLayout {
    /**
     * Added first and full-size, so it lies under every other layer; its colour and visibility are
     * set by the activity.
     */
    private final View background;
    private final LinearLayout preparationContainer;
    private final ProgressBar loadingContractBar;
    private final TextView progressHeadline;
    private final TextView progressDescription;
    private final LinearLayout nativeContainer;
    private final TextView headerMessage;
    private final LinearLayout contentView;
    private final PdfView pdfView;
    private final SignContractView signContractView;
    private final ESignConsentView consentView;
    private final LinearLayout consentRows;
    private final TextView showContractText;
    private final View bufferView;
    private final LinearLayout footer;
    private final LinearLayout buttonView;
    private final LinearLayout signatureButtonView;
    private final Button buttonNext;
    private final Button buttonCancel;
    private final Button buttonSecondary;
    private final Button buttonDecline;
    private final FrameLayout webViewContainer;
    private final WebView openTrustWebView;
    private final LinearLayout progressContainer;
    private final TextView successView;
    /**
     * Lets a drawn signature enable the next button even while drawing is not enabled, as
     * setSignatureDrawn shows.
     */
    private boolean autoStart;
    /**
     * Set through setSignatureDrawn. It is cleared by reset, and setDrawingEnabled reads it.
     */
    private boolean signatureDrawn;
    /**
     * Starts true, so only setSignatureEnabled(false) can block the next button through this flag.
     */
    private boolean signatureEnabled = true;
    /**
     * Starts false, so before setDrawingEnabled(true) only autoStart lets a drawn signature enable
     * the next button.
     */
    private boolean drawingEnabled;

    public ESignatureOverlayView(Context context) {
        this(context, null);
    }

    public ESignatureOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = new View(context);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        preparationContainer = column(context);
        loadingContractBar = new ProgressBar(context);
        progressHeadline = new TextView(context);
        progressDescription = new TextView(context);
        preparationContainer.addView(loadingContractBar);
        preparationContainer.addView(progressHeadline);
        preparationContainer.addView(progressDescription);
        addView(preparationContainer);

        nativeContainer = column(context);
        headerMessage = new TextView(context);
        nativeContainer.addView(headerMessage);
        contentView = column(context);
        pdfView = new PdfView(context);
        // A height of 0 with weight 1 makes the document take all the height left in contentView
        // after the other rows are measured.
        contentView.addView(pdfView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        signContractView = new SignContractView(context);
        contentView.addView(signContractView);
        consentView = new ESignConsentView(context);
        consentView.setVisibility(GONE);
        contentView.addView(consentView);
        consentRows = column(context);
        // The consent rows sit in a ScrollView, so any number of rows added by addConsentRow can
        // be scrolled.
        ScrollView rowsScroller = new ScrollView(context);
        rowsScroller.addView(consentRows);
        contentView.addView(rowsScroller);
        showContractText = new TextView(context);
        contentView.addView(showContractText);
        // With weight 1, contentView fills nativeContainer between the header and the buttons.
        nativeContainer.addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // A space: wrapping nothing, it takes no height from the content above it.
        bufferView = new Space(context);
        nativeContainer.addView(bufferView);
        footer = new LinearLayout(context);
        nativeContainer.addView(footer);
        buttonView = new LinearLayout(context);
        buttonNext = new Button(context);
        buttonNext.setText("Next");
        buttonCancel = new Button(context);
        buttonCancel.setText("Cancel");
        // A LinearLayout's default orientation is horizontal, so cancel sits to the left of next.
        // Decline and sign below follow the same order.
        buttonView.addView(buttonCancel);
        buttonView.addView(buttonNext);
        nativeContainer.addView(buttonView);
        signatureButtonView = new LinearLayout(context);
        buttonSecondary = new Button(context);
        buttonSecondary.setText("Sign");
        buttonDecline = new Button(context);
        buttonDecline.setText("Decline");
        signatureButtonView.addView(buttonDecline);
        signatureButtonView.addView(buttonSecondary);
        nativeContainer.addView(signatureButtonView);
        addView(nativeContainer);

        webViewContainer = new FrameLayout(context);
        openTrustWebView = new WebView(context);
        webViewContainer.addView(openTrustWebView);
        // Added after nativeContainer, so a visible web layer covers the native signing.
        addView(webViewContainer);

        progressContainer = column(context);
        progressContainer.addView(new ProgressBar(context));
        successView = new TextView(context);
        successView.setText("\u2713");
        progressContainer.addView(successView);
        // Added last, so the progress and success layer draws above everything else when shown.
        addView(progressContainer);
        // Called last, once every field is assigned, because reset touches the containers and the
        // next button.
        reset();
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden views give up their space in the LinearLayout
     * columns.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Back to the first state: preparing, nothing drawn, the next button off. */
    public void reset() {
        show(preparationContainer, true);
        show(nativeContainer, false);
        show(webViewContainer, false);
        show(progressContainer, false);
        signatureDrawn = false;
        // Disables next directly. The flags other than signatureDrawn keep their values through a
        // reset.
        buttonNext.setEnabled(false);
    }

    /** Empties the consent rows and the footer and shows the contract again. */
    public void resetContentView() {
        // Only the dynamic rows and the footer are removed. The fixed children such as the header
        // and buttons stay.
        consentRows.removeAllViews();
        footer.removeAllViews();
        show(contentView, true);
        // Shows the document again in case it was hidden while the content was switched.
        show(pdfView, true);
    }

    /** The loading views follow whether the contract is still loading. */
    public void refreshLoadingState() {
        // WebView.getProgress runs from 0 to 100, so any value under 100 counts as loading. The
        // loading bar and the spinner in the document are shown or hidden together.
        boolean loading = pdfView.webView.getProgress() < 100;
        show(loadingContractBar, loading);
        pdfView.setSpinnerVisible(loading);
    }

    public void addConsentRow(View row) {
        consentRows.addView(row);
    }

    public void addFooterView(View view) {
        footer.addView(view);
    }

    public Button getButtonNext() {
        return buttonNext;
    }

    public ESignConsentView getESignConsentView() {
        return consentView;
    }

    public WebView getOpenTrustWebView() {
        return openTrustWebView;
    }

    public PdfView getPdfWebView() {
        return pdfView;
    }

    public SignContractView getSignContractView() {
        return signContractView;
    }

    public void setSigningTextViewHeaderMessage(String message) {
        headerMessage.setText(message);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setBackgroundViewColor(int color) {
        background.setBackgroundColor(color);
    }

    public void setBackgroundViewVisibility(boolean visible) {
        show(background, visible);
    }

    public void setBufferViewVisible(boolean visible) {
        show(bufferView, visible);
    }

    public void setButtonViewVisible(boolean visible) {
        show(buttonView, visible);
    }

    public void setSignatureButtonViewVisible(boolean visible) {
        show(signatureButtonView, visible);
    }

    public void setContentViewVisible(boolean visible) {
        show(contentView, visible);
    }

    public void setContentViewOnTouchListener(View.OnTouchListener listener) {
        contentView.setOnTouchListener(listener);
    }

    public void setESignatureNextButtonListener(View.OnClickListener listener) {
        buttonNext.setOnClickListener(listener);
    }

    public void setESignatureCancelListener(View.OnClickListener listener) {
        buttonCancel.setOnClickListener(listener);
    }

    public void setSecondaryOnClickListener(View.OnClickListener listener) {
        buttonSecondary.setOnClickListener(listener);
    }

    public void setDeclineOnClickListener(View.OnClickListener listener) {
        buttonDecline.setOnClickListener(listener);
    }

    public void setESignatureNextButtonEnabled(boolean enabled) {
        buttonNext.setEnabled(enabled);
    }

    /** While drawing is enabled, a drawn signature enables the next button. */
    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
        // The state of autoStart is not read here. Next is enabled only when drawing is on, a
        // signature is drawn and signing is allowed.
        buttonNext.setEnabled(enabled && signatureDrawn && signatureEnabled);
    }

    public void setSignatureDrawn(boolean drawn) {
        signatureDrawn = drawn;
        // Drawing enabled or autoStart is enough here. For example, with autoStart true and
        // drawing off, a drawn signature still enables next.
        buttonNext.setEnabled(drawn && signatureEnabled && (drawingEnabled || autoStart));
    }

    public void setSignatureEnabled(boolean enabled) {
        signatureEnabled = enabled;
        // Also switches the signing view itself, so it follows the same flag that gates the next
        // button.
        signContractView.setEnabled(enabled);
    }

    public void setESigningPreparationContaoinerVisible(boolean visible) {
        show(preparationContainer, visible);
    }

    public void setESigningNativeContainerVisible(boolean visible) {
        show(nativeContainer, visible);
    }

    public void setESigningNativeContentVisible(boolean visible) {
        show(contentView, visible);
    }

    public void setESignWebViewContainerVisible(boolean visible) {
        show(webViewContainer, visible);
    }

    public void setESigningProgressContainerVisible(boolean visible) {
        show(progressContainer, visible);
    }

    public void setESigningSuccessContainerVisible(boolean visible) {
        // successView is a child of progressContainer, so it shows only while that container is
        // visible too.
        show(successView, visible);
    }

    public void setProgressBarLoadingContractVisible(boolean visible) {
        show(loadingContractBar, visible);
    }

    public void setProgressBarHeadlineVisible(boolean visible) {
        show(progressHeadline, visible);
    }

    public void setProgressBarDescriptionVisible(boolean visible) {
        show(progressDescription, visible);
    }

    public void setShowContractTextViewVisible(boolean visible) {
        show(showContractText, visible);
    }

    /** The contract document: a web view with a loading spinner; touches can be switched off. */
    public static class PdfView extends FrameLayout {
        /**
         * Fills the frame. The spinner is added after it, so it draws centred on top.
         */
        private final WebView webView;
        private final ProgressBar spinner;
        /**
         * Starts true, so the document takes touches until setTouchEnabled(false).
         */
        private boolean touchEnabled = true;

        public PdfView(Context context) {
            super(context);
            webView = new WebView(context);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            spinner = new ProgressBar(context);
            spinner.setVisibility(GONE);
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }

        public void setSpinnerVisible(boolean visible) {
            spinner.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setTouchEnabled(boolean enabled) {
            touchEnabled = enabled;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // While touches are off, this returns true, so every event is taken from the web view
            // and consumed in onTouchEvent. The document then cannot scroll or be tapped.
            return !touchEnabled || super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consumes the events that onInterceptTouchEvent took while touches are off, so parent
            // views do not receive them either.
            return !touchEnabled || super.onTouchEvent(event);
        }

        /** Bottom margin in dp, leaving room for the buttons under the document. */
        public void setMarginBottom(int dp) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Inside contentView the params are LinearLayout.LayoutParams, which are margin
            // params. Without such params the call changes nothing.
            if (params instanceof MarginLayoutParams) {
                ((MarginLayoutParams) params).bottomMargin = Math.round(dp * getResources().getDisplayMetrics().density);
                // Setting the params again makes the view lay out with the new margin.
                setLayoutParams(params);
            }
        }

        public void reload() {
            webView.reload();
        }

        public void clearDocument() {
            // Loads an empty page instead of the contract, so the old document no longer shows.
            webView.loadUrl("about:blank");
        }
    }
}
