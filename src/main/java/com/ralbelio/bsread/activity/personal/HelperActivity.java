/*
 * Shows help topics in an expandable list, built from BuiltInLists' help items and the help_title
 * string array. Two rows open SuggestActivity: view_my with type_suggest 0 and view_submit with
 * type_suggest 1. Each opens only when the login check passes. The back button and both rows share
 * one onClick switch.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import listadapter.HelperAdapter;

import common.BuiltInLists;

import util.LoginManager;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

/**
 * 功能：帮助与反馈
 */

public class HelperActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;

    private ExpandableListView helperList;

    private View submitView;
    private View myView;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_helper);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        helperList = (ExpandableListView) findViewById(R.id.elv_helper);
        submitView = findViewById(R.id.view_submit);
        myView = findViewById(R.id.view_my);

        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        setupTitleAndRows();

        // Passing null removes the default expand and collapse indicator from the groups.
        helperList.setGroupIndicator(null);
        // The help items from BuiltInLists and the help_title string array are handed to the
        // adapter together.
        helperList.setAdapter(new HelperAdapter(this, BuiltInLists.getHelpItems(this),
                getResources().getStringArray(R.array.help_title)));
    }

    private void setupTitleAndRows() {
        titleText.setText("帮助与反馈");
        moreButton.setVisibility(View.INVISIBLE);

        // The row listeners are set here, called from initData, while the back button listener is
        // set in initWidgets; all of them go to onClick.
        submitView.setOnClickListener(this);
        myView.setOnClickListener(this);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.view_my:
                // When checkLogin returns false, this method opens nothing.
                if (LoginManager.getInstance().checkLogin(context)) {
                    Intent intent_my = new Intent(HelperActivity.this, SuggestActivity.class);
                    intent_my.putExtra("type_suggest", 0);
                    startActivity(intent_my);
                }
                break;
            case R.id.view_submit:
                if (LoginManager.getInstance().checkLogin(context)) {
                    Intent intent_submit = new Intent(HelperActivity.this, SuggestActivity.class);
                    // The two rows differ only in this value: 0 for view_my and 1 for view_submit.
                    intent_submit.putExtra("type_suggest", 1);
                    startActivity(intent_submit);
                }
                break;
        }
    }

}
