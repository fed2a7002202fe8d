/*
 * Shows the feedback screen as a two-page ViewPager: page 0 submits feedback and page 1 lists the
 * user's earlier feedback. A RadioGroup acts as the tab bar; its two page tabs set the pager's
 * current item, and its third tab closes the screen. initListeners checks the starting tab from
 * the "type_suggest" extra, and the tab listener set in initWidgets moves the pager.
 * refreshSuggestList lets other code reload the list page while it is visible.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import by.SuggestPagerAdapter;

import ci.SuggestListFragment;
import ci.SuggestSubmitFragment;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 意见反馈界面
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * 1 starts on the submit tab and any other value on the list tab; with no intent it stays 0,
     * so the list tab opens.
     */
    private int suggestType;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_suggest);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        tabGroup = (RadioGroup) findViewById(R.id.radio_group);
        viewPager = (ViewPager) findViewById(R.id.vp_suggest);
        nightMask = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitle();
        if (getIntent() != null) {
            suggestType = getIntent().getIntExtra("type_suggest", 1);
        }
        // The list order sets the pager indices used by the tab listener (submit is 0, list is 1)
        // and matches the title array.
        fragments = new ArrayList<>();
        fragments.add(new SuggestSubmitFragment());
        fragments.add(new SuggestListFragment());
        viewPager.setAdapter(new SuggestPagerAdapter(getSupportFragmentManager(), new String[]{"提意见", "我的意见"}, fragments));
    }

    private void initTitle() {
        titleText.setText("意见反馈");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_helper:
                        // This tab closes the screen instead of switching pages.
                        finish();
                        break;
                    case R.id.radio_list:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.radio_submit:
                        viewPager.setCurrentItem(0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Checking a tab fires the listener set in initWidgets, which moves the pager; this relies
        // on that listener already being registered.
        tabGroup.check(suggestType == 1 ? R.id.radio_submit : R.id.radio_list);
    }

    /**
     * 刷新当前可见的意见列表
     */
    public void refreshSuggestList() {
        // Only a SuggestListFragment that is currently visible is refreshed; if the list page is
        // off screen, nothing reloads.
        for (Fragment fragment : fragments) {
            if (fragment instanceof SuggestListFragment && fragment.isVisible()) {
                ((SuggestListFragment) fragment).refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            default:
                break;
        }
    }
}
