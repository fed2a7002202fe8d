/*
 * Shows the monthly-subscription rules as a list. initData puts them from BuiltInLists into a
 * MonthPaymentAdapter on the ListView, and initWidgets sets the title and a back button that
 * closes the screen.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.MonthPaymentAdapter;

import entity.PaymentRule;

import common.BuiltInLists;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import java.util.List;

/**
 * 包月帮助规则
 */

public class MonthPaymentHelpActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private ListView ruleListView;

    private List<PaymentRule> rules;
    private MonthPaymentAdapter ruleAdapter;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_month_payment_help);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        ruleListView = (ListView) findViewById(R.id.lv_book);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // The rules come from BuiltInLists rather than a network request, so the list is filled
        // as soon as the screen is set up.
        rules = BuiltInLists.getMonthPaymentRules();
        ruleAdapter = new MonthPaymentAdapter(context, rules);
        ruleListView.setAdapter(ruleAdapter);
    }

    @Override
    protected void initWidgets() {
        // finish() closes this activity directly instead of going through onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("包月规则");
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        moreButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Nothing to start here, since the rules are already shown once initData has run.
     */
    @Override
    protected void initListeners() {

    }


}
