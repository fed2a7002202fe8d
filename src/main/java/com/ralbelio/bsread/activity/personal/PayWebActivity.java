/*
 * Builds a signed recharge page address from intent extras and session values, loads it in an
 * embedded web view, and watches its navigation to close the page or hand payment links to other
 * apps. initData reads the extras, signs a fresh nonce and assembles the query string. It then
 * installs a client that checks every URL and a chrome client that drives the progress bar. Every
 * way out (the back icon, the system back key, an exit URL, destruction) calls
 * refreshStackActivities, which walks the activity stack captured in initData.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import manager.ActivityStack;

import util.NonceGenerator;

import toast.ToastUtil;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.MainActivity;

import util.AppInfoUtil;
import util.EncryptUtil;
import dd.Logger;

import java.util.Stack;

public class PayWebActivity extends BaseActivity {


    private ImageView backButton;
    private ImageView moreButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Full address loaded into the web view; built once in initData, with feat appended last when
     * present.
     */
    String payUrl;
    /**
     * Stack obtained from ActivityStack in initData; refreshStackActivities iterates it, so it
     * must be set before any exit path runs, and it is only set when an intent is present.
     */
    private Stack<BaseActivity> activityStack;

    /**
     * 是否需要登录
     */
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_payweb);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.pay_webView);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();

        if (getIntent() != null) {


            String recharge_money = getIntent().getStringExtra("recharge_money");

            String urlPrefix = getIntent().getStringExtra("urlPrefix");  //充值地址前缀

            String tid = getIntent().getStringExtra("tid");

            String bid = getIntent().getStringExtra("bid");

            String aid = getIntent().getStringExtra("aid");

            String feat = getIntent().getStringExtra("feat");

            activityStack = ActivityStack.getInstance().getActivities();

            // One nonce feeds both parameters: it is sent raw as verify and, after salting, passed
            // to EncryptUtil.encrypt in mode 1 to form at, so at and verify always derive from the
            // same value.
            String currentSeconds = String.valueOf(NonceGenerator.generate());
            Logger.error(TAG, "verify    :" + currentSeconds);

            String key = EncryptUtil.encrypt("YOUR_SIGN_SALT" + currentSeconds, 1);

            assert key != null;
            // A recharge amount with no tid means a plain top-up, so tid is fixed to 7 and money
            // is sent; otherwise the caller's tid is used and the app version code goes in bvc
            // instead of money. Example: recharge_money "30", tid absent gives
            // ...&tid=7&uid=...&token=...&source=2&money=30&bid=...&aid=...
            if (!TextUtils.isEmpty(recharge_money) && TextUtils.isEmpty(tid)) {
                payUrl = urlPrefix.concat("?at=").concat(key).concat("&verify=").concat(currentSeconds)
                        .concat("&tid=").concat("7").concat("&")
                        .concat("uid=").concat(MyApplication.getInstance().getUid()).concat("&")
                        .concat("token=").concat(MyApplication.getInstance().getToken()).concat("&")
                        .concat("source=").concat("2").
                                concat("&money=").concat(recharge_money).concat("&")
                        .concat("bid=").concat(bid).concat("&")
                        .concat("aid=").concat(aid);
            } else {
                payUrl = urlPrefix.concat("?at=").concat(key).concat("&verify=").concat(currentSeconds)
                        .concat("&tid=").concat(tid).concat("&")
                        .concat("uid=").concat(MyApplication.getInstance().getUid()).concat("&")
                        .concat("token=").concat(MyApplication.getInstance().getToken()).concat("&")
                        .concat("source=").concat("2").concat("&bvc=")
                        .concat(String.valueOf(AppInfoUtil.getVersionCode(this))).concat("&")
                        .concat("bid=").concat(bid).concat("&")
                        .concat("aid=").concat(aid);
            }

            // feat is optional: an empty or missing value adds nothing, otherwise it becomes the
            // last query parameter.
            if (!TextUtils.isEmpty(feat)) {
                payUrl = payUrl.concat("&feat=").concat(feat);
            }
            Logger.error(TAG, urlPrefix);
            webView.loadUrl(payUrl);
            //设置WebView属性，能够执行Javascript脚本
            WebSettings webSettings = webView.getSettings();
            //允许加载本地文件html  file协议
            webSettings.setAllowFileAccess(true);

            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setDomStorageEnabled(true);//让JavaScript可以操作localStorage
            // Each navigation takes one of three routes: exit URLs refresh the stack and close the
            // page, the two app scheme URLs go to Android as ACTION_VIEW intents, and anything
            // else falls to the default handling, which lets the web view load it.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    //如果退出页面
                    Logger.error(TAG, url);
                    // Returning true after finish stops the web view from loading the exit page
                    // itself.
                    if (url.startsWith("https://m.readsite.example/user/") || url.startsWith("http://www.zhifuka.net/gateway/weixin/errpage.asp")) {
                        refreshStackActivities();
                        finish();
                        return true;
                    } else if (url.startsWith("weixin:") || url.startsWith("alipays://platformapi/startApp?")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            Logger.error(TAG, url);
                            PayWebActivity.this.startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            //没有微信，没有支付宝的情况下
                            if (url.startsWith("alipay")) {
                                Toast.makeText(view.getContext(), "请确认是否安装支付宝", Toast.LENGTH_SHORT).show();
                            } else if (url.startsWith("weixin")) {
                                ToastUtil.show(MyApplication.getInstance(), "请安装微信最新版！");
                            }
                        }
                        // True is returned whether or not the launch worked, so the web view never
                        // tries to load these schemes itself.
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
        });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress 100 means loading finished and hides the bar; any lower value shows
                    // it at that level, e.g. 40 shows a bar at 40.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            });
        }
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        titleView.setText("充值");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon leaves the same way as an exit URL: stack refresh first, then
                // finish.
                refreshStackActivities();
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onBackPressed() {
        // The system back key runs the same refresh and finish as the back icon.
        refreshStackActivities();
        finish();

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack is refreshed once more on destruction, then the cache, including disk files,
        // is cleared and the web view destroyed; webView must not be used after this point.
        refreshStackActivities();
        webView.clearCache(true);
        webView.destroy();
    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void refreshStackActivities() {
        // The loop runs on a new thread, so this method returns at once. Entries are visited from
        // index 0 upward: MainActivity gets reloadMyBook and every other activity gets
        // onSessionExpired.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < activityStack.size(); i++) {
                    BaseActivity activity = activityStack.get(i);
                    Logger.error(TAG, activity.getLocalClassName());
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).reloadMyBook();
                    } else {
                        activity.onSessionExpired();
                    }
                }
            }
        }).start();
    }


}
