/*
 * Shows one book category in tabs, each tab a fragment made by BookFragmentFactory, with the
 * category name passed in as the toolbar title. Two start overloads put type, cidname and
 * optionally feat into the intent; initData reads them, sets up the toolbar, builds the fragments
 * and links the ViewPager to the TabLayout. A non-empty feat is passed on to every fragment.
 * Whether a third "end" page exists depends on the type, and the tab titles and offscreen limit
 * are chosen by the same test so they match the page count.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import pager.TitledPagerAdapter;

import fragment.BookFragmentFactory;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import java.util.ArrayList;

/**
 * 分类发现
 */
public class BookFindSubActivity extends BaseActivity {

    /**
     * Titles for the three-page case; the two-page case uses a local two-element array instead.
     */
    private final String[] tabTitles = new String[]{"", "", ""};

    private ArrayList<Fragment> fragments;

    private Toolbar toolbar;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private String bookType, cidName, feature;

    /**
     * Without feat, getStringExtra returns null, which TextUtils.isEmpty treats as empty, so the
     * fragments are built without a feature.
     */
    public static void start(Context context,String type, String cidname) {
        context.startActivity(new Intent(context, BookFindSubActivity.class)
                .putExtra("type", type)
                .putExtra("cidname", cidname)
        );
    }

    /**
     * With feat, each fragment is created with the feature as an extra argument.
     */
    public static void start(Context context,String type, String cidname,String feat) {
        context.startActivity(new Intent(context, BookFindSubActivity.class)
                .putExtra("type", type)
                .putExtra("cidname", cidname)
                .putExtra("feat", feat)
        );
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
        toolbar = findViewById(R.id.toolbar);
        viewPager =  findViewById(R.id.vp);
        tabLayout = findViewById(R.id.tabLayout);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        if(getIntent()==null){
            finish();
        }
        bookType = getIntent().getStringExtra("type");
        cidName = getIntent().getStringExtra("cidname");
        feature = getIntent().getStringExtra("feat");
        Logger.error(logTag, bookType.concat(cidName));
        setupToolbar(toolbar);
        getActionBarHelper().setHomeAsUp(true);
        getActionBarHelper().setHomeAsUpIndicator(R.drawable.ab_back_green);
        getActionBarHelper().setTitle(cidName);

        fragments = new ArrayList<>();

        if(!TextUtils.isEmpty(feature)){
            fragments.add(BookFragmentFactory.create("",bookType,feature));
            fragments.add(BookFragmentFactory.create("utime",bookType,feature));
            // The third "end" page is added only for types that differ from the compared literal.
            if(!TextUtils.equals(bookType,"")) {
                fragments.add(BookFragmentFactory.create("end",bookType,feature));
            }
        }else{
            fragments.add(BookFragmentFactory.create("",bookType));
            fragments.add(BookFragmentFactory.create("utime",bookType));
            if(!TextUtils.equals(bookType,"")) {
                fragments.add(BookFragmentFactory.create("end",bookType));
            }
        }

        // Same test as when the fragments were built, so a two-page pager gets two titles and a
        // three-page one gets three.
        if(TextUtils.equals(bookType,"")) {
            String [] tabTitles = new String[]{"", ""};
            // The offscreen limit equals the page count, so every page stays alive next to the
            // current one.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(new TitledPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        }else{
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new TitledPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        }
        // The tabs are created from the adapter's pages, one tab per fragment.
        tabLayout.setupWithViewPager(viewPager);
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

    /**
     * The home arrow set up in initData closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
