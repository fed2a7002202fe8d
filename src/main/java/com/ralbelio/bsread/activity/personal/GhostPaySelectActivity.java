/*
 * Offers two payment rows, and each opens PayWebActivity with the same URL prefix, the book's bid
 * and aid and the feat extra. The row bound to AliPay_ll sends tid "1", and the row bound to
 * WxPay_ll sends tid "7"; the tid is the only difference between the two intents. Book extras are
 * read in initData, before any row can be tapped.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

/**
 * 选择充值方式
 */

public class GhostPaySelectActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;

    private LinearLayout aliPayLayout;
    private LinearLayout wxPayLayout;

    /**
     * Empty strings unless the intent carries non-empty bid and aid extras; feature is copied
     * unchecked and can be null, in which case it is passed on as null.
     */
    private String bookId = "";
    private String authorId = "";
    private String feature = "";

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_ghost_pay_select);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        aliPayLayout = (LinearLayout) findViewById(R.id.AliPay_ll);
        wxPayLayout = (LinearLayout) findViewById(R.id.WxPay_ll);

        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // initTitleBar writes to views set in bindViews, so that method must run first.
        initTitleBar();

        if (getIntent() != null) {

            if (!TextUtils.isEmpty(getIntent().getStringExtra("bid"))) {
                bookId = getIntent().getStringExtra("bid");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("aid"))) {
                authorId = getIntent().getStringExtra("aid");
            }
            feature = getIntent().getStringExtra("feat");
        }
    }

    private void initTitleBar() {
        titleText.setText("充值书币");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {

        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付宝
                Intent intent = new Intent(GhostPaySelectActivity.this, PayWebActivity.class);
                // Both rows send this prefix; PayWebActivity gets the payment method only through
                // tid.
                intent.putExtra("urlPrefix","https://www.readerapp.example/api/app/pay/");
                intent.putExtra("tid","1");
                intent.putExtra("bid",bookId);
                intent.putExtra("aid",authorId);
                intent.putExtra("feat",feature);
                startActivity(intent);
            }
        });
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信
                Intent intent = new Intent(GhostPaySelectActivity.this, PayWebActivity.class);
                intent.putExtra("urlPrefix","https://www.readerapp.example/api/app/pay/");
                intent.putExtra("tid","7");
                intent.putExtra("bid",bookId);
                intent.putExtra("aid",authorId);
                intent.putExtra("feat",feature);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Nothing is loaded from the network here; the page only forwards the extras.
     */
    @Override
    protected void initListeners() {

    }
}
