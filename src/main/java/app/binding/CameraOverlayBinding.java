/*
 * Binds the camera overlay layout into a holder of typed child views. inflate builds the tree from
 * its layout resource and passes it to bind. bind resolves eight required children by id (an
 * animation, a focus view, an image and five guidelines) and keeps the FrameLayout root for
 * getRoot. A missing child aborts binding with a NullPointerException naming the first absent id,
 * so callers get either every field filled or an exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.views.cameraCutoutOverlay.CameraCutoutFocusView;

public final class CameraOverlayBinding {
    /**
     * The cast root view, returned by getRoot.
     */
    private final FrameLayout rootFrame;
    
    public final LottieAnimationView animation;
    
    public final Guideline guidelineTop;
    
    public final CameraCutoutFocusView focusView;
    
    public final Guideline guidelineBottom;
    
    public final ImageView overlayImage;
    
    public final Guideline guidelineLeft;
    
    public final Guideline guidelineRight;
    
    public final Guideline guidelineCenter;
    
    private CameraOverlayBinding(
            FrameLayout rootFrame,
            LottieAnimationView animation,
            Guideline guidelineTop,
            CameraCutoutFocusView focusView,
            Guideline guidelineBottom,
            ImageView overlayImage,
            Guideline guidelineLeft,
            Guideline guidelineRight,
            Guideline guidelineCenter) {
        this.rootFrame = rootFrame;
        this.animation = animation;
        this.guidelineTop = guidelineTop;
        this.focusView = focusView;
        this.guidelineBottom = guidelineBottom;
        this.overlayImage = overlayImage;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.guidelineCenter = guidelineCenter;
    }
    
    public FrameLayout getRoot() {
        return rootFrame;
    }
    
    /**
     * Inflates the overlay layout unattached, so the returned view is the layout's own root. It
     * then adds that root to parent only when attachToParent is true, which requires a non-null
     * parent.
     */
    public static CameraOverlayBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.cameraOverlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Looks each child up in a fixed order, setting id before each lookup so the throw after the
     * labeled block can name the one that failed.
     */
    public static CameraOverlayBinding bind(View rootView) {
        int id;
        // Left on the first missing child view; id then names it
        missingId: {
            id = ViewIds.cameraOverlayAnimation;
            LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
            if (animation == null) {
                break missingId;
            }
            id = ViewIds.cameraOverlayGuidelineTop;
            Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTop == null) {
                break missingId;
            }
            id = ViewIds.cameraOverlayFocusView;
            CameraCutoutFocusView focusView = ViewBindings.findChildViewById(rootView, id);
            if (focusView == null) {
                break missingId;
            }
            id = ViewIds.cameraOverlayGuidelineBottom;
            Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
            if (guidelineBottom == null) {
                break missingId;
            }
            id = ViewIds.cameraOverlayImage;
            ImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
            if (overlayImage == null) {
                break missingId;
            }
            id = ViewIds.cameraOverlayGuidelineLeft;
            Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
            if (guidelineLeft == null) {
                break missingId;
            }
            id = ViewIds.cameraOverlayGuidelineRight;
            Guideline guidelineRight = ViewBindings.findChildViewById(rootView, id);
            if (guidelineRight == null) {
                break missingId;
            }
            id = ViewIds.cameraOverlayGuidelineCenter;
            Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, id);
            if (guidelineCenter == null) {
                break missingId;
            }
            // Unlike the other binders, this one casts the root only here, after all eight
            // children were found. A root that is not a FrameLayout therefore throws
            // ClassCastException at this point.
            return new CameraOverlayBinding((FrameLayout) rootView, animation, guidelineTop, focusView, guidelineBottom, overlayImage, guidelineLeft, guidelineRight, guidelineCenter);
        }
        // Example: with the animation and top guideline present but the focus view missing, id is
        // cameraOverlayFocusView and the message ends with that view's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
