/*
 * Binds the main screen layout, a RelativeLayout root with twenty-two required descendants, into
 * final typed fields; one of those fields is itself a nested TextBlockBinding. Either inflate
 * overload builds the tree and passes it to bind. bind resolves children by id in a fixed order,
 * casts the root midway, and delegates the text block's inner labels to TextBlockBinding.bind. The
 * first missing child ends binding with a NullPointerException naming its resource. getRoot
 * returns the RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.util.UI_AnimationView;

public final class ScreenLayoutBinding {
    /**
     * Same object as contentRoot; both come from the single root cast in bind.
     */
    private final RelativeLayout rootView;
    
    public final LottieAnimationView topAnimation;
    
    public final LottieAnimationView bottomAnimation;
    
    public final LinearLayout topLayout;
    
    public final LinearLayout bottomLayout;
    
    public final TextView titleText;
    
    public final TextView subtitleText;
    
    public final TextView descriptionText;
    
    public final TextView hintText;
    
    /**
     * Found by screenLabelOne, an id distinct from those of the nested text block's labels.
     */
    public final TextView labelOne;
    
    public final TextView labelTwo;
    
    public final TextView labelThree;
    
    public final LottieAnimationView middleAnimation;
    
    public final LinearLayout middleLayout;
    
    public final UI_AnimationView cameraAnimation;
    
    public final LinearLayout footerLayout;
    
    public final FrameLayout frameContainer;
    
    public final RelativeLayout contentRoot;
    
    /**
     * Nested binding whose root is the view found under screenTextBlock. TextBlockBinding.bind
     * resolves its six labels, not this class.
     */
    public final TextBlockBinding textBlock;
    
    public final LottieAnimationView firstAnimation;
    
    public final LottieAnimationView secondAnimation;
    
    public final LottieAnimationView thirdAnimation;
    
    public final LinearLayout buttonLayout;
    
    public final LottieAnimationView iconAnimation;
    
    private ScreenLayoutBinding(
            RelativeLayout rootView,
            LottieAnimationView topAnimation,
            LottieAnimationView bottomAnimation,
            LinearLayout topLayout,
            LinearLayout bottomLayout,
            TextView titleText,
            TextView subtitleText,
            TextView descriptionText,
            TextView hintText,
            TextView labelOne,
            TextView labelTwo,
            TextView labelThree,
            LottieAnimationView middleAnimation,
            LinearLayout middleLayout,
            UI_AnimationView cameraAnimation,
            LinearLayout footerLayout,
            FrameLayout frameContainer,
            RelativeLayout contentRoot,
            TextBlockBinding textBlock,
            LottieAnimationView firstAnimation,
            LottieAnimationView secondAnimation,
            LottieAnimationView thirdAnimation,
            LinearLayout buttonLayout,
            LottieAnimationView iconAnimation) {
        this.rootView = rootView;
        this.topAnimation = topAnimation;
        this.bottomAnimation = bottomAnimation;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.hintText = hintText;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.middleAnimation = middleAnimation;
        this.middleLayout = middleLayout;
        this.cameraAnimation = cameraAnimation;
        this.footerLayout = footerLayout;
        this.frameContainer = frameContainer;
        this.contentRoot = contentRoot;
        this.textBlock = textBlock;
        this.firstAnimation = firstAnimation;
        this.secondAnimation = secondAnimation;
        this.thirdAnimation = thirdAnimation;
        this.buttonLayout = buttonLayout;
        this.iconAnimation = iconAnimation;
    }
    
    /**
     * Returns the same RelativeLayout instance as contentRoot.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }
    
    /**
     * Overload with no parent and no attaching. Because attachToParent is false, parent.addView is
     * never reached with the null parent. With no parent, the inflater also generates no layout
     * params for the returned root.
     */
    public static ScreenLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * Inflates unattached so the layout's own root is returned, then adds it to parent only when
     * attachToParent is true. A null parent with attachToParent true fails at addView.
     */
    public static ScreenLayoutBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.screenLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Runs twenty-two lookups, reassigning id before each so the throw after the block can name
     * the failed one. Lookups after a missing child never run.
     */
    public static ScreenLayoutBinding bind(View rootView) {
        int id;
        // Left on the first missing child view; id then names it
        missingId: {
            id = ViewIds.screenTopAnimation;
            LottieAnimationView topAnimation = ViewBindings.findChildViewById(rootView, id);
            if (topAnimation == null) {
                break missingId;
            }
            id = ViewIds.screenBottomAnimation;
            LottieAnimationView bottomAnimation = ViewBindings.findChildViewById(rootView, id);
            if (bottomAnimation == null) {
                break missingId;
            }
            id = ViewIds.screenTopLayout;
            LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }
            id = ViewIds.screenBottomLayout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }
            id = ViewIds.screenTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = ViewIds.screenSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }
            id = ViewIds.screenDescriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }
            id = ViewIds.screenHintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }
            id = ViewIds.screenLabelOne;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }
            id = ViewIds.screenLabelTwo;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }
            id = ViewIds.screenLabelThree;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }
            id = ViewIds.screenMiddleAnimation;
            LottieAnimationView middleAnimation = ViewBindings.findChildViewById(rootView, id);
            if (middleAnimation == null) {
                break missingId;
            }
            id = ViewIds.screenMiddleLayout;
            LinearLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
            if (middleLayout == null) {
                break missingId;
            }
            id = ViewIds.screenCameraAnimation;
            UI_AnimationView cameraAnimation = ViewBindings.findChildViewById(rootView, id);
            if (cameraAnimation == null) {
                break missingId;
            }
            id = ViewIds.screenFooterLayout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }
            id = ViewIds.screenFrameContainer;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }
            // The root is cast after sixteen children were found. A root that is not a
            // RelativeLayout throws ClassCastException here instead of the missing-view error.
            RelativeLayout contentRoot = (RelativeLayout) rootView;
            
            id = ViewIds.screenTextBlock;
            // Looked up as a plain View because it is only handed on to TextBlockBinding.bind.
            View textBlock = ViewBindings.findChildViewById(rootView, id);
            if (textBlock == null) {
                break missingId;
            }
            // If an inner label is missing, the nested bind throws its own NullPointerException
            // naming that label, so the error leaves this method without reaching the throw below.
            // A text block root that is not a ConstraintLayout fails with ClassCastException
            // inside that call.
            TextBlockBinding binding_textBlock = TextBlockBinding.bind(textBlock);
            
            id = ViewIds.screenFirstAnimation;
            LottieAnimationView firstAnimation = ViewBindings.findChildViewById(rootView, id);
            if (firstAnimation == null) {
                break missingId;
            }
            id = ViewIds.screenSecondAnimation;
            LottieAnimationView secondAnimation = ViewBindings.findChildViewById(rootView, id);
            if (secondAnimation == null) {
                break missingId;
            }
            id = ViewIds.screenThirdAnimation;
            LottieAnimationView thirdAnimation = ViewBindings.findChildViewById(rootView, id);
            if (thirdAnimation == null) {
                break missingId;
            }
            id = ViewIds.screenButtonLayout;
            LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayout == null) {
                break missingId;
            }
            id = ViewIds.screenIconAnimation;
            LottieAnimationView iconAnimation = ViewBindings.findChildViewById(rootView, id);
            if (iconAnimation == null) {
                break missingId;
            }
            // contentRoot fills both the private rootView and the public contentRoot fields.
            return new ScreenLayoutBinding(contentRoot, topAnimation, bottomAnimation, topLayout, bottomLayout, titleText, subtitleText, descriptionText, hintText, labelOne, labelTwo, labelThree, middleAnimation, middleLayout, cameraAnimation, footerLayout, frameContainer, contentRoot, binding_textBlock, firstAnimation, secondAnimation, thirdAnimation, buttonLayout, iconAnimation);
        }
        // Example: if every view up to the middle layout exists but the camera animation is
        // missing, id is screenCameraAnimation. The footer and later views are not searched, and
        // the message ends with that resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
