/*
 * Shows a help page bundled in the app's assets inside a WebView, under a fixed title, with a back
 * button that closes the screen. The WebViewClient claims every navigation request, so the page
 * stays in place and its links do not open anything.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

public class RecommendedVotesHelpActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private WebView webView;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_recommendedvotes_help);
    }

    @Override
    protected void bindViews() {
        backButton = findViewById(R.id.navigation_back);
        titleText = findViewById(R.id.navigation_title);
        moreButton = findViewById(R.id.navigation_more);
        webView = findViewById(R.id.webView);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        // With a wide viewport, the page's viewport meta tag sets the layout width instead of the
        // screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl("file:///android_asset/helptuijian.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true tells the WebView that the request is handled. Because nothing
                // here loads it, link taps and redirects from the page do nothing.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
    }

    private void initTitleBar() {
        // INVISIBLE keeps the more button's space in the title bar, so the title keeps the same
        // position as on screens that show the button.
        moreButton.setVisibility(View.INVISIBLE);
        titleText.setText("推荐票");
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_back:
                finish();
                break;
        }
    }
}
