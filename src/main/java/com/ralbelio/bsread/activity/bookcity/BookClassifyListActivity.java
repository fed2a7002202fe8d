/*
 * Shows the books of one category in three tabs, each a ClassifyFragment built with a sort key
 * ("month", "utime" or "end") plus the category type and id. start() packs the type, name and id
 * into the intent, and initData reads them back to build the toolbar title and the fragments. The
 * toolbar's home arrow closes the screen.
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

import pager.TabPagerAdapter;

import fragment.ClassifyFragment;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import java.util.ArrayList;

public class BookClassifyListActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Titles pair by index with the fragments added in initData: "month", "utime", then "end".
     */
    private final String[] tabTitles = new String[]{"最热", "最新", "完结"};
    private Toolbar toolbar;

    private String type, cid,cidName;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_encourage);
    }

    public static void start(Context context,String type,String cidName,String cid) {
        // These extra keys must match the ones initData reads. The parameters take cidName before
        // cid, the reverse of the extras' use in ClassifyFragment.
        context.startActivity(new Intent(context, BookClassifyListActivity.class).putExtra("type",type).putExtra("cidname",cidName).putExtra("cid",cid));
    }

    @Override
    protected void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.vp);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
            cid = getIntent().getStringExtra("cid");
            cidName = getIntent().getStringExtra("cidname");

            //toolbar
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns
            // it here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ab_back_green);
            getSupportActionBar().setTitle(cidName);

            fragments = new ArrayList<>();
            fragments.add(ClassifyFragment.newInstance("month", type, cid));
            fragments.add(ClassifyFragment.newInstance("utime", type, cid));
            fragments.add(ClassifyFragment.newInstance("end", type, cid));
            // With three pages, a limit of 3 keeps every fragment alive, so switching tabs does
            // not recreate them.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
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
            // The up arrow just closes this activity, returning to whatever started it.
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
