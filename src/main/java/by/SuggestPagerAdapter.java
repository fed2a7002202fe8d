/*
 * Passes the fragments and titles to TitledPagerAdapter, reversing the argument order to match its
 * constructor, so page i shows titles[i].
 */
package by;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import pager.TitledPagerAdapter;

import java.util.ArrayList;

/** The pages of the suggestion screen, each with the title of the same index. */
public class SuggestPagerAdapter extends TitledPagerAdapter {
    public SuggestPagerAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
        super(fm, fragments, titles);
    }
}
