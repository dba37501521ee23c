/*
 * Binds the progress text layout, a LinearLayout root with a title and a progress bar, into final
 * fields. inflate creates the tree, and bind resolves both children or throws on the first absent
 * one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;

public final class ProgressTextBinding {
    /**
     * Same object as contentLayout.
     */
    private final LinearLayout root;
    
    public final TextView titleText;
    
    public final LinearLayout contentLayout;
    
    public final ProgressBar progressBar;
    
    private ProgressTextBinding(
            LinearLayout root,
            TextView titleText,
            LinearLayout contentLayout,
            ProgressBar progressBar) {
        this.root = root;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
    }
    
    /**
     * The root is inflated unattached and added to parent only when attachToParent is true, which
     * then needs a non-null parent.
     */
    public static ProgressTextBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.progressText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    public static ProgressTextBinding bind(View rootView) {
        int id;
        // Left on the first missing child view; id then names it
        missingId: {
            id = ViewIds.progressTextTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            // Once the title has been found, a root that is not a LinearLayout fails here with
            // ClassCastException.
            LinearLayout contentLayout = (LinearLayout) rootView;
            
            id = ViewIds.progressTextProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            return new ProgressTextBinding(contentLayout, titleText, contentLayout, progressBar);
        }
        // If the title is missing, id is progressTextTitleText and the progress bar is never
        // looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
