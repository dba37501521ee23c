/*
 * Binds the progress detail layout, a LinearLayout root holding a title, a subtitle and a progress
 * bar, into final fields. inflate builds the tree, and bind resolves the children and throws on
 * the first one missing.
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

public final class ProgressDetailBinding {
    /**
     * Same object as contentLayout, the cast root.
     */
    private final LinearLayout root;
    
    public final TextView titleText;
    
    public final TextView subtitleText;
    
    public final LinearLayout contentLayout;
    
    public final ProgressBar progressBar;
    
    private ProgressDetailBinding(
            LinearLayout root,
            TextView titleText,
            TextView subtitleText,
            LinearLayout contentLayout,
            ProgressBar progressBar) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
    }
    
    /**
     * Adds the unattached root to parent only when attachToParent is true; parent must then be
     * non-null.
     */
    public static ProgressDetailBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.progressDetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    public static ProgressDetailBinding bind(View rootView) {
        int id;
        // Left on the first missing child view; id then names it
        missingId: {
            id = ViewIds.progressDetailTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = ViewIds.progressDetailSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }
            // The root is the content layout. A root that is not a LinearLayout throws
            // ClassCastException here, after the title and subtitle lookups succeeded.
            LinearLayout contentLayout = (LinearLayout) rootView;
            
            id = ViewIds.progressDetailProgressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            // contentLayout fills both the private root and the public contentLayout fields.
            return new ProgressDetailBinding(contentLayout, titleText, subtitleText, contentLayout, progressBar);
        }
        // For example, a missing progress bar leaves id at progressDetailProgressBar, so the
        // message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
