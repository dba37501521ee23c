package de.valvidex.sdk.util;

import android.view.View;
import android.widget.ImageView;

import de.valvidex.sdk.ViewIds;
import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_Super;

/** A tap on a consent row checks it, a second tap unchecks it; the icon's tag holds the state. */
public class ItemClickListener implements View.OnClickListener {
    @Override
    public void onClick(View row) {
        ImageView statusIcon = row.findViewById(ViewIds.linkStatusIcon);
        boolean checked = !Boolean.TRUE.equals(statusIcon.getTag());
        ViewUtils.setCheckedImage(statusIcon, checked);
        statusIcon.setTag(checked);
        // The activity counts the checked rows: all of them enable the next button.
        ((Activities_VideoLiveStreamActivity_Super) row.getContext()).toggleSignatureSelection(statusIcon);
    }
}
