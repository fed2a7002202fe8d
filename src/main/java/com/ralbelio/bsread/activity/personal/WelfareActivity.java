/*
 * Shows the welfare page's title bar: the title is set, the more button is hidden and back closes
 * the screen. The two headings and lists are bound here, but no content is loaded into them.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.view.SelfListView;

/**
 * 福利页面
 */
public class WelfareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private TextView newHandTitle, dayFuliTitle;
    private SelfListView newHandList, dayFuliList;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Guests may open this page.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_welfare);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        // nightMask is an inherited field, bound here to this layout's night overlay.
        nightMask = findViewById(R.id.custom_night_mask);
        newHandTitle = (TextView) findViewById(R.id.tv_NewHand);
        newHandList = (SelfListView)findViewById(R.id.slv_newHand);
        dayFuliTitle = (TextView)findViewById(R.id.tv_dayFuli);
        dayFuliList = (SelfListView)findViewById(R.id.slv_dayFuli);
    }

    /**
     * The title bar needs the views from bindViews and is filled from initData.
     */
    private void initTitleBar() {
        titleText.setText("福利");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        initTitleBar();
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
            default:
                break;
        }
    }
}
