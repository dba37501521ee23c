/*
 * Flips the Boolean in an ImageView's tag, redraws the view and notifies the hosting
 * Activities_VideoOverviewCheckActivity.
 */
package de.valvidex.sdk.util

import android.view.View
import android.widget.ImageView
import de.valvidex.sdk.Activities.Activities_VideoOverviewCheckActivity

class ToggleClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // The tag must already hold a Boolean, and it is updated before onCheckToggled runs.
        val oldValue = v.tag as Boolean
        val newValue = !oldValue
        ViewUtils.setCheckedImage(v as ImageView, newValue)
        v.tag = newValue
        val activity = v.getContext() as Activities_VideoOverviewCheckActivity
        activity.onCheckToggled()
    }
}
