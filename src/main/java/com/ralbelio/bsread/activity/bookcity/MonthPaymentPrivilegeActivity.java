/*
 * Shows the monthly-membership privileges as a fixed list with a back button, opened when a
 * privilege is tapped on the purchase screen. bindViews finds the views, initData fills the list
 * from BuiltInLists, and initWidgets sets the title, hides the more button and makes back call
 * finish. No request is made, so the content does not change while the screen is open.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.PrivilegeListAdapter;

import cf.PrivilegeItem;

import common.BuiltInLists;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import java.util.List;

public class MonthPaymentPrivilegeActivity extends BaseActivity{
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;

    private ListView privilegeList;
    private PrivilegeListAdapter privilegeAdapter;
    private List<PrivilegeItem> privilegeItems;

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
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        privilegeList = (ListView) findViewById(R.id.lv_book);

        // nightMaskView is set from this layout's custom_night_mask, as on the purchase screen.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // It uses the same BuiltInLists privileges as the purchase screen, shown with a
        // different adapter.
        privilegeItems = BuiltInLists.getPrivileges();
        privilegeAdapter = new PrivilegeListAdapter(context, privilegeItems);
        privilegeList.setAdapter(privilegeAdapter);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is set in initWidgets here, while the purchase screen sets its title in
        // initData.
        titleText.setText("包月特权");

        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {

    }
}
