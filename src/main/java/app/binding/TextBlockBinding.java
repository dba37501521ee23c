/*
 * Binds a ConstraintLayout holding six required labels into final fields. It has no inflate
 * method: ScreenLayoutBinding.bind calls bind with the view it found under its text block id. bind
 * then resolves the labels in order and throws a NullPointerException naming the first one absent.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import de.valvidex.sdk.ViewIds;

public final class TextBlockBinding {
    /**
     * The cast root view, returned by getRoot.
     */
    private final ConstraintLayout root;
    
    public final TextView labelOne;
    
    public final TextView labelTwo;
    
    public final TextView labelThree;
    
    public final TextView labelFour;
    
    public final TextView labelFive;
    
    public final TextView labelSix;
    
    private TextBlockBinding(
            ConstraintLayout root,
            TextView labelOne,
            TextView labelTwo,
            TextView labelThree,
            TextView labelFour,
            TextView labelFive,
            TextView labelSix) {
        this.root = root;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
    }
    
    public ConstraintLayout getRoot() {
        return root;
    }
    
    /**
     * rootView must be the text block's own root, since the labels are searched beneath it. id is
     * set before each lookup so the error message can name the failed one.
     */
    public static TextBlockBinding bind(View rootView) {
        int id;
        // Left on the first missing child view; id then names it
        missingId: {
            id = ViewIds.textBlockLabelOne;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }
            id = ViewIds.textBlockLabelTwo;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }
            id = ViewIds.textBlockLabelThree;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }
            id = ViewIds.textBlockLabelFour;
            TextView labelFour = ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }
            id = ViewIds.textBlockLabelFive;
            TextView labelFive = ViewBindings.findChildViewById(rootView, id);
            if (labelFive == null) {
                break missingId;
            }
            id = ViewIds.textBlockLabelSix;
            TextView labelSix = ViewBindings.findChildViewById(rootView, id);
            if (labelSix == null) {
                break missingId;
            }
            // The root is cast only after all six labels were found, so a root of another type
            // throws ClassCastException here.
            return new TextBlockBinding((ConstraintLayout) rootView, labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix);
        }
        // For instance, if labelFour is missing, id is textBlockLabelFour, labels five and six are
        // not searched, and the message names labelFour's resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
