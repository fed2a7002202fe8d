/*
 * Shows three book lists, week hot, new publish and most popular, each a BookListFragment in a
 * ViewPager, with a RadioGroup acting as the tab bar. Two listeners keep them in step: a page
 * change checks the matching radio button through selectTab, and checking a button moves the pager
 * to that page. The TAB constants serve both as page indexes and as the order in which initData
 * adds the fragments. The offscreen limit covers all three pages and the adapter never destroys
 * them, so each fragment keeps its state while the user switches tabs.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fragment.BookListFragment;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page indexes; they must follow the order in which initData adds the fragments.
     */
    public static final int TAB_WEEK_HOT = 0;

    public static final int TAB_NEW_PUBLISH = 1;

    public static final int TAB_MOST_POPULAR = 2;

    private ImageView backButton;

    private TextView titleView;

    private ImageView moreButton;

    private ViewPager viewPager;

    private RadioGroup tabGroup;

    /**
     * Each button's id is mapped to a page in the checked-change listener.
     */
    private RadioButton weekHotButton, newPublishButton, mostPopularButton;

    private BookListFragment weekHotFragment, newPublishFragment, mostPopularFragment;

    private List<Fragment> fragments;

    private FragmentListAdapter pagerAdapter;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_booklist);
    }

    @Override
    protected void bindViews() {
        backButton = findViewById(R.id.navigation_back);
        titleView = findViewById(R.id.navigation_title);
        moreButton = findViewById(R.id.navigation_more);
        // Called here because it needs titleView and moreButton, which are bound just above.
        initTitleBar();
        viewPager = findViewById(R.id.content_container);
        tabGroup = findViewById(R.id.radio_group);
        weekHotButton = findViewById(R.id.weekHot_rb);
        newPublishButton = findViewById(R.id.newPublish_rb);
        mostPopularButton = findViewById(R.id.mostPopular_rb);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {

        fragments = new ArrayList<>();
        // Each list fragment gets its own argument from newInstance.
        weekHotFragment = BookListFragment.newInstance("");
        newPublishFragment = BookListFragment.newInstance("");
        mostPopularFragment = BookListFragment.newInstance("");
        // Added in TAB order, so list index, page index and TAB constant agree.
        fragments.add(weekHotFragment);
        fragments.add(newPublishFragment);
        fragments.add(mostPopularFragment);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        // A limit of 3 with three pages keeps every page loaded.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(TAB_WEEK_HOT);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        weekHotButton.setOnClickListener(this);
        newPublishButton.setOnClickListener(this);
        mostPopularButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping checks the matching button; its checked listener then sets the page
                // already shown.
                BookListActivity.this.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids map to the same TAB indexes that selectTab maps back.
                switch (checkedId) {
                    case R.id.weekHot_rb:
                        viewPager.setCurrentItem(TAB_WEEK_HOT);
                        break;
                    case R.id.newPublish_rb:
                        viewPager.setCurrentItem(TAB_NEW_PUBLISH);
                        break;
                    case R.id.mostPopular_rb:
                        viewPager.setCurrentItem(TAB_MOST_POPULAR);
                        break;
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        titleView.setText("");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
        }
    }

    /**
     * Indexes outside the three TAB values change nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case TAB_WEEK_HOT:
                weekHotButton.setChecked(true);
                break;
            case TAB_NEW_PUBLISH:
                newPublishButton.setChecked(true);
                break;
            case TAB_MOST_POPULAR:
                mostPopularButton.setChecked(true);
                break;
        }
    }

    /**
     * Pages come from a fixed list, so getItem hands back the same fragment instances instead of
     * creating new ones.
     */
    private class FragmentListAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments;

        public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            // A null list yields zero pages instead of an exception.
            return fragments == null ? 0 : fragments.size();
        }

        // pages are never destroyed, so their fragments stay alive
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
