/*
 * Builds a typed holder for the button panel layout. inflate creates the view tree from the layout
 * resource and hands it to bind, which looks up each required child by id in a fixed order and
 * stores the results in final public fields. The root, which must be a LinearLayout, is kept
 * twice: once as the private root and once as bodyLayout. If a required child is absent, bind
 * stops at the first one and throws a NullPointerException whose message carries that child's
 * resource name, so it never returns a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;

public final class ButtonPanelBinding {
    /**
     * Same object as bodyLayout; bind sets both from the cast root view.
     */
    private final LinearLayout root;
    
    public final LinearLayout contentLayout;
    
    public final LottieAnimationView animation;
    
    public final Button actionButton;
    
    public final TextView messageText;
    
    public final LottieAnimationView loadingAnimation;
    
    public final LinearLayout footerLayout;
    
    public final LinearLayout bodyLayout;
    
    public final TextView titleText;
    
    public final TextView subtitleText;
    
    public final ProgressBar progressBar;
    public final Button secondaryButton;
    
    private ButtonPanelBinding(
            LinearLayout root,
            LinearLayout contentLayout,
            LottieAnimationView animation,
            Button actionButton,
            TextView messageText,
            LottieAnimationView loadingAnimation,
            LinearLayout footerLayout,
            LinearLayout bodyLayout,
            TextView titleText,
            TextView subtitleText,
            ProgressBar progressBar,
            Button secondaryButton) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.animation = animation;
        this.actionButton = actionButton;
        this.messageText = messageText;
        this.loadingAnimation = loadingAnimation;
        this.footerLayout = footerLayout;
        this.bodyLayout = bodyLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.progressBar = progressBar;
        this.secondaryButton = secondaryButton;
    }
    
    /**
     * Inflates the button panel layout and binds it. When attachToParent is true, parent must be
     * non-null, because the view is added to it by hand.
     */
    public static ButtonPanelBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false makes the call return the layout's own root rather
        // than the parent, which is what bind expects; attaching happens separately below.
        View root = inflater.inflate(LayoutIds.buttonPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Accepts a view from inflate or any already inflated button panel tree. Ten child lookups run
     * in a fixed order: content layout, animation, action button, message, loading animation,
     * footer, title, subtitle, progress bar, secondary button. The first null ends the block with
     * id still holding that child's id.
     */
    public static ButtonPanelBinding bind(View rootView) {
        int id;
        // Left on the first missing child view; id then names it
        missingId: {
            id = ViewIds.buttonPanelContentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = ViewIds.buttonPanelAnimation;
            LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
            if (animation == null) {
                break missingId;
            }
            id = ViewIds.buttonPanelActionButton;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            id = ViewIds.buttonPanelMessageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }
            id = ViewIds.buttonPanelLoadingAnimation;
            LottieAnimationView loadingAnimation = ViewBindings.findChildViewById(rootView, id);
            if (loadingAnimation == null) {
                break missingId;
            }
            id = ViewIds.buttonPanelFooterLayout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }
            // The root itself is the body layout. A root of another type fails here with
            // ClassCastException rather than the missing-view error, and only after the six
            // earlier children were found.
            LinearLayout bodyLayout = (LinearLayout) rootView;
            
            id = ViewIds.buttonPanelTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = ViewIds.buttonPanelSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }
            id = ViewIds.buttonPanelProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            id = ViewIds.buttonPanelSecondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }
            // bodyLayout is passed twice, filling both the private root and the public bodyLayout
            // field.
            return new ButtonPanelBinding(bodyLayout, contentLayout, animation, actionButton, messageText, loadingAnimation, footerLayout, bodyLayout, titleText, subtitleText, progressBar, secondaryButton);
        }
        // Reached only through break. For example, if the footer layout is absent, id is
        // buttonPanelFooterLayout, the title and later views are never looked up, and the message
        // names the footer's resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
