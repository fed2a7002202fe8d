/*
 * Adds nothing to TitledPagerAdapter: the same fragments list and titles array pass straight to
 * it, so paging and titles behave identically.
 */
package pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of given fragments for a TabLayout; each tab shows the title of the same index.
 */
public class TabPagerAdapter extends TitledPagerAdapter {
    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm, fragments, titles);
    }
}
