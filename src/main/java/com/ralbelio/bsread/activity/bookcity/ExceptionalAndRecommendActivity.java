/*
 * Hosts two ExceptionalFragment pages, one for TAB_REWARD and one for TAB_VOTE, each built from
 * the "bid" and "img_url" extras, in a ViewPager kept in step with a two-button RadioGroup.
 * Swiping checks the matching button through selectTab, and checking a button moves the pager, so
 * each listener drives the other. Leaving by the title bar back button or the back key calls
 * refreshWalletInfo, which walks the ActivityStack list captured in initData and calls
 * onMyBookUpdated on each MainActivity from a new thread. setBackgroundBitmap is public and
 * replaces the action bar background with the given bitmap.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import fragment.ExceptionalFragment;

import manager.ActivityStack;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.MainActivity;

import dd.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 打赏界面
 */
public class ExceptionalAndRecommendActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Pager indices, also passed to ExceptionalFragment.newInstance as the page type.
     */
    public static final int TAB_REWARD = 0;
    public static final int TAB_VOTE = 1;

    String imgUrl;
    String bookId;
    private LinearLayout actionBar;
    private ImageView backButton;
    private ImageView moreButton;
    private ViewPager contentPager;
    private RadioGroup tabGroup;
    private RadioButton rewardTab;
    private RadioButton voteTab;

    private FragmentListAdapter pagerAdapter;
    private ExceptionalFragment rewardFragment;
    private ExceptionalFragment voteFragment;
    private List<Fragment> fragments;
    private Stack<BaseActivity> activityStack;

    /**
     * The "bid" and "img_url" extras are read back in initData under the same keys.
     */
    public static void start(Context context, String url, String bid) {
        context.startActivity(new Intent(context, ExceptionalAndRecommendActivity.class)
                .putExtra("bid", bid).putExtra("img_url", url));
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_exceptional_and_recommend);
    }

    @Override
    protected void bindViews() {
        actionBar = (LinearLayout) findViewById(R.id.mLLActionBar);
        backButton = (ImageView) this.findViewById(R.id.navigation_back);
        moreButton = (ImageView) this.findViewById(R.id.navigation_more);
        initTitleBar();
        contentPager = (ViewPager) this.findViewById(R.id.content_container);
        tabGroup = (RadioGroup) this.findViewById(R.id.radio_group);
        rewardTab = (RadioButton) this.findViewById(R.id.ghost_rb);
        voteTab = (RadioButton) this.findViewById(R.id.paranormalPhenomena_rb);
        nightMaskView = this.findViewById(R.id.custom_night_mask);
    }

    private void initTitleBar() {
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            imgUrl = getIntent().getStringExtra("img_url");
            bookId = getIntent().getStringExtra("bid");
            // Captured once here; refreshWalletInfo walks this list later.
            activityStack = ActivityStack.getInstance().getActivities();
            fragments = new ArrayList<>();
            rewardFragment = ExceptionalFragment.newInstance(TAB_REWARD, imgUrl, bookId);
            voteFragment = ExceptionalFragment.newInstance(TAB_VOTE, imgUrl, bookId);
            fragments.add(rewardFragment);
            fragments.add(voteFragment);

            pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
            // A limit of 2 covers both pages, so both fragments stay created while the user
            // switches.
            contentPager.setOffscreenPageLimit(2);
            contentPager.setCurrentItem(0);
            contentPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        rewardTab.setOnClickListener(this);
        voteTab.setOnClickListener(this);

        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Checking a button moves the pager, whose onPageSelected then re-checks the same button;
        // that causes no further change since it is already checked.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ghost_rb:
                        contentPager.setCurrentItem(TAB_REWARD);
                        break;
                    case R.id.paranormalPhenomena_rb:
                        contentPager.setCurrentItem(TAB_VOTE);
                        break;
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Any index other than 0 or 1 leaves the buttons unchanged.
     */
    private void selectTab(int index) {
        switch (index) {
            case TAB_REWARD:
                rewardTab.setChecked(true);
                break;
            case TAB_VOTE:
                voteTab.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                // The refresh is started before finish so it runs when leaving from the title bar
                // as well as from the back key.
                refreshWalletInfo();
                finish();
                break;
        }
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        actionBar.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
    }

    /**
     * Serves the fixed list built in initData; the pager takes its pages by index from it.
     */
    private class FragmentListAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments;

        /**
         * Left empty, so a page is not removed or saved when it leaves the offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return fragments == null ? 0 : fragments.size();
        }
    }

    @Override
    public void onBackPressed() {
        // super closes the screen first; the refresh still starts afterwards.
        super.onBackPressed();
        refreshWalletInfo();
    }

    private void refreshWalletInfo() {
        // A new thread per call; each MainActivity found in the stack gets onMyBookUpdated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < activityStack.size(); i++) {
                    if (activityStack.get(i) instanceof MainActivity) {
                        Logger.error(logTag, "----------设置我的钱包信息---------");
                        ((MainActivity) activityStack.get(i)).onMyBookUpdated();
                    }
                }
            }
        }).start();

    }
}
