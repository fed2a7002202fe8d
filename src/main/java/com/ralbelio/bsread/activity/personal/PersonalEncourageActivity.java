/*
 * Shows a toolbar with a back arrow above a tab strip bound to a two-page pager. initData creates
 * one fragment per entry in tabTitles through FragmentFactory and gives the fragments and titles
 * to a pager adapter. It then links the tab strip to the pager so that selecting a tab and swiping
 * a page stay in step.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import pager.TitledPagerAdapter;

import fragment.FragmentFactory;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import java.util.ArrayList;

public class PersonalEncourageActivity extends BaseActivity {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Each title labels one tab and is passed to FragmentFactory to build that tab's fragment, so
     * the order here sets the page order.
     */
    private final String[] tabTitles = {
            "打赏给别人","收到的打赏"
    };
    private ArrayList<Fragment> fragments;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_personal_encourage);
    }

    @Override
    protected void bindViews() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.viewPager = (ViewPager) this.findViewById(R.id.vp);
        this.tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        this.nightMaskView = this.findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        this.setupToolbar(this.toolbar);
        this.getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        this.getActionBarCompat().setHomeAsUpIndicator(R.drawable.ab_back_green);
        this.getActionBarCompat().setTitle("打赏记录");

        this.fragments = new ArrayList<>();
        for (String tabTitle : tabTitles) {
            this.fragments.add(FragmentFactory.createFragment(tabTitle));
        }
        // A limit of 2 is more than the two pages need, so both fragments stay loaded while
        // switching tabs and neither is rebuilt.
        this.viewPager.setOffscreenPageLimit(2);

        this.viewPager.setAdapter(new TitledPagerAdapter(this.getSupportFragmentManager(), this.fragments, tabTitles));
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    protected void initWidgets() {}

    @Override
    protected void initListeners() {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the up arrow set in initData, so tapping it closes this screen; the
            // call still goes on to the superclass afterward.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
