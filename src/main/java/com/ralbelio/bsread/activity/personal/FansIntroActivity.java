/*
 * Sets up a title bar and a list fed by FansAdapter, and wires only the back button.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.FansAdapter;

import common.BuiltInLists;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

/**
 * Read-only page listing how fan values are explained, taken from BuiltInLists. No network
 * request is made.
 */
public class FansIntroActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private ListView fansListView;

    /**
     * No login check: the page shows only built-in text.
     */
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_fans_intro);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        fansListView = (ListView) findViewById(R.id.lv_fans);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        // Content comes entirely from BuiltInLists; editing that list changes what this page
        // shows.
        FansAdapter adapter = new FansAdapter(this, BuiltInLists.getFansIntroList());
        fansListView.setAdapter(adapter);
        // No item click listener is set anywhere, so the list is display only.
        fansListView.setClickable(false);
    }

    private void initTitleBar() {
        titleView.setText("粉丝值说明");
        // INVISIBLE hides the more button but keeps its space, so the title stays where the title
        // bar layout puts it.
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
    }

    /**
     * Left empty: the page has nothing to load, and its only listener is the one set in
     * initWidgets.
     */
    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back closes only this screen; nothing is saved.
            case R.id.navigation_back:   // 后退
                finish();
                break;
            default:
        }
    }
}
