/*
 * Shows three fan ranking tabs for one book, each a FanRankFragment built with a period ("week",
 * "month", "all") and the "bid" extra, titled by tabTitles in the same order. TabLayout is bound
 * to the ViewPager so taps on tabs and swipes stay in step, and the toolbar's home arrow closes
 * the screen.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import pager.TitledPagerAdapter;

import fragment.FanRankFragment;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import java.util.ArrayList;

public class FanListSubActivity extends BaseActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ArrayList<Fragment> fragments;
    private String bookId;

    /**
     * Index i titles fragment i, so this order has to match the fragments added in initData.
     */
    private final String[] tabTitles = {"周榜", "月榜", "总榜"};

    public static void start(Context context, String bookId) {
        context.startActivity(new Intent(context, FanListSubActivity.class).putExtra("bid", bookId));
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_encourage);
    }

    @Override
    protected void bindViews() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        viewPager = (ViewPager) this.findViewById(R.id.vp);
        tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        this.nightMaskView = this.findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            bookId = getIntent().getStringExtra("bid");
            // The toolbar becomes the action bar first, so the getSupportActionBar calls below
            // have one to work on.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ab_back_green);
            getSupportActionBar().setTitle("排行榜");

            fragments = new ArrayList<>();
            fragments.add(FanRankFragment.newInstance("week", bookId));
            fragments.add(FanRankFragment.newInstance("month", bookId));
            fragments.add(FanRankFragment.newInstance("all", bookId));

            // A limit of 3 keeps all three tabs alive, so switching does not rebuild them.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new TitledPagerAdapter(
                    getSupportFragmentManager(), fragments, tabTitles));
            // Tab titles come from the adapter, which was built with tabTitles.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    protected void initWidgets() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow closes the screen, like the back key.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
