/*
 * Passes RankActivity's fragments and tab titles on to TitledPagerAdapter, swapping the argument
 * order for its constructor. It adds no behaviour of its own.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import pager.TitledPagerAdapter;

import java.util.ArrayList;

/**
 * The pages of RankActivity: one fragment a tab (周榜, 月榜, 年榜), titled for the TabLayout.
 */
public class RankPagerAdapter extends TitledPagerAdapter {
    public RankPagerAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
        super(fm, fragments, titles);
    }
}
