/*
 * Backs a fragment pager with waiting-screen pages, creating each page's fragment from its page
 * index.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.valvidex.sdk.WaitingScreenFragment;
import de.valvidex.sdk.util.WaitingPage;

/**
 * One page per WaitingPage constant. Adding a constant changes this value.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return WaitingPage.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager does not already hold a
        // fragment for the position; the index passed runs from 0 to getCount() - 1.
        return WaitingScreenFragment.newInstance(position);
    }
}
