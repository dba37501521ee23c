package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.u_2;

import de.valvidex.sdk.WaitingScreenFragment;
import de.valvidex.sdk.util.TabType;

/**
 * One page per TabType constant. Adding a constant changes this value.
 */
public class TabPagerAdapter extends u_2 {
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int c() {
        return TabType.values().length;
    }

    /**
     * A new fragment is built on every call, with the position passed on unchanged.
     */
    @Override
    public Fragment m(int position) {
        return WaitingScreenFragment.newInstance(position);
    }
}
