/*
 * Binds the waiting list layout into final fields: a LinearLayout root with a header, a waiting
 * list notification view, two texts and a divider. inflate builds the tree and passes it to bind.
 * bind resolves the five children by id in order, and a missing one ends binding with a
 * NullPointerException naming its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import de.valvidex.sdk.LayoutIds;
import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.views.WaitingListNotification;

public final class WaitingListBinding {
    /**
     * Same object as contentLayout, from the single root cast in bind.
     */
    private final LinearLayout root;
    
    public final LinearLayout headerLayout;
    
    public final LinearLayout contentLayout;
    
    public final WaitingListNotification waitingListNotification;
    
    public final TextView firstText;
    
    public final TextView secondText;
    
    /**
     * Typed only as View, so any view class carrying the divider id satisfies the lookup.
     */
    public final View divider;
    
    private WaitingListBinding(
            LinearLayout root,
            LinearLayout headerLayout,
            LinearLayout contentLayout,
            WaitingListNotification waitingListNotification,
            TextView firstText,
            TextView secondText,
            View divider) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.waitingListNotification = waitingListNotification;
        this.firstText = firstText;
        this.secondText = secondText;
        this.divider = divider;
    }
    
    /**
     * Inflates unattached and adds the root to parent only when attachToParent is true; parent
     * must then be non-null.
     */
    public static WaitingListBinding inflate(LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.waitingList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    public static WaitingListBinding bind(View rootView) {
        int id;
        // Left on the first missing child view; id then names it
        missingId: {
            id = ViewIds.waitingListHeaderLayout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }
            // The root is the content layout. Once the header is found, a root that is not a
            // LinearLayout throws ClassCastException here.
            LinearLayout contentLayout = (LinearLayout) rootView;
            
            id = ViewIds.waitingListNotification;
            WaitingListNotification waitingListNotification = ViewBindings.findChildViewById(rootView, id);
            if (waitingListNotification == null) {
                break missingId;
            }
            id = ViewIds.waitingListFirstText;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }
            id = ViewIds.waitingListSecondText;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }
            id = ViewIds.waitingListDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }
            // contentLayout fills both the private root and the public contentLayout fields.
            return new WaitingListBinding(contentLayout, headerLayout, contentLayout, waitingListNotification, firstText, secondText, divider);
        }
        // For example, a missing divider leaves id at waitingListDivider after all four earlier
        // lookups succeeded.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
