package eid.fragments;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import de.valvidex.android.eid.Documents;
import de.valvidex.android.eid.EidState;
import de.valvidex.sdk.ViewIds;

/**
 * Goes on from the chosen document type, as the document-type screen does: stores the type and
 * puts the setup screen in the eID activity's container in its place.
 */
public class ActivityLauncher {
    public void launch(Context context, int position, FragmentManager fragmentManager) {
        EidState.documentType = Documents.ENTRIES[position].getData();
        fragmentManager.beginTransaction()
                .replace(ViewIds.fragmentContainer, new EidSetupFragment(), EidSetupFragment.class.getSimpleName())
                .commit();
    }
}
