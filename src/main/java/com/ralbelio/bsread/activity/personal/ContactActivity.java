/*
 * Shows contact options on a small screen. Two rows open a chat with fixed account numbers through
 * openQqChat, and one opens the website through UrlUtils. Every clickable row shares a single
 * onClick that dispatches on view id.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import toast.ToastUtil;

import util.UrlUtils;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;

    private TextView qqButton;
    private View urlView, wxView, wbView;

    @Override
    protected boolean requiresLogin(Bundle args) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_contact);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        qqButton = (TextView) findViewById(R.id.tv_qq_0);
        urlView = findViewById(R.id.tv_url);
        wxView = findViewById(R.id.tv_wx);
        wbView = findViewById(R.id.tv_wb);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
    }

    private void initTitleBar() {
        titleView.setText("联系我们");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        urlView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        wbView.setOnClickListener(this);
        // The second chat row is looked up inline and not kept in a field, because only its click
        // is needed.
        findViewById(R.id.tv_qq_1).setOnClickListener(ContactActivity.this);
    }

    @Override
    protected void initListeners() {
    }

    /**
     * 跳转到与客服的QQ聊天界面
     */
    private void openQqChat(String qq) {

        // The number goes into the URI unchanged. A device with no app for this scheme gets a toast
        // instead.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";//uin是发送过去的qq号码
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this, "请确认是否安装QQ");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:

                finish();
                break;
            case R.id.tv_qq_0:

                // Each chat row passes its own fixed account number. tv_qq_1 uses the other one.
                openQqChat("100000001");
                break;
            case R.id.tv_qq_1:

                openQqChat("100000002");
                break;
            case R.id.tv_url:
                UrlUtils.openUrl(this, "www.reader.example");
                break;
            default:
                break;
        }
    }


}
