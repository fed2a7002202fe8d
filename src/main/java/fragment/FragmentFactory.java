/*
 * Maps a tab title to a RewardRecordFragment. Any title other than the received one, including
 * null, gives the list of rewards given.
 */
package fragment;

import android.support.v4.app.Fragment;

/** The tabs of the reward records screen, by their titles. */
public class FragmentFactory {

    /** "打赏给别人": the rewards given; "收到的打赏": those received. */
    public static Fragment createFragment(String title) {
        if ("收到的打赏".equals(title)) {
            return RewardRecordFragment.newInstance(RewardRecordFragment.TYPE_RECEIVED);
        }
        return RewardRecordFragment.newInstance(RewardRecordFragment.TYPE_GIVEN);
    }
}
