/*
 * Shows a book's purchase details in a list filled by one signed POST request. initData reads the
 * bid extra and binds an adapter to an empty list. initListeners then posts the first load and
 * turns off pull-to-refresh, so after that only the retry button on the error view starts a load.
 * Each load signs a fresh nonce and sends it with the session uid and token. The reply either
 * hands parsed rows to the adapter or opens the login flow for code 1006; a failed request shows
 * the error view.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.PayChapterDetailAdapter;

import security.SignUtil;

import api.ApiResponse;

import util.LoginManager;
import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.MoreFreeActivity;
import com.ralbelio.bsread.bean.personal.PayChapterDetail;

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买书籍详情
 */
public class PersonalBuyBookDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mMoreButton;
    private TextView titleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mPayListView;
    private PayChapterDetailAdapter detailAdapter;
    /**
     * Rows shown by the adapter; replaced by the parsed list after a successful reply.
     */
    private List<PayChapterDetail> chapterDetails;
    /**
     * Starts empty and takes the bid extra; it becomes null if that extra is absent, since
     * getStringExtra returns null for a missing key.
     */
    private String bookId = "";
    private ImageView backButton;
    /**
     * Error view, shown only after a request failure and hidden again by any reply.
     */
    private View empty_view;
    private Button retry_button;


    /**
     * 是否需要登录
     */
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_buybook_detail);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        mMoreButton = (ImageView) findViewById(R.id.navigation_more);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        empty_view = findViewById(R.id.empty_view);
        // The retry button is looked up inside empty_view, so it can only be tapped while the
        // error view is visible.
        retry_button = (Button) empty_view.findViewById(R.id.retry);
        mPayListView = (ListView) findViewById(R.id.ll_payChapterDetail);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        if (getIntent() != null) {
            bookId = getIntent().getStringExtra("bid");
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        chapterDetails = new ArrayList<>();  //初始化list集合
        // The adapter starts on the same empty list; later rows reach it through setData.
        detailAdapter = new PayChapterDetailAdapter(this, chapterDetails);  //初始化adapter
        mPayListView.setAdapter(detailAdapter);  //绑定
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);//点击返回
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to the layout runs the load and shows the spinner on the UI thread,
                // after the layout is attached.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBuyBookInfo();
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                });

            }
        });
    }

    @Override
    protected void initListeners() {
        // The first load is posted the same way, so it starts once the layout is attached rather
        // than during setup.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadBuyBookInfo();
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // Disabling the layout blocks the pull gesture, so swiping never starts a load; loads come
        // only from the post above and from retry.
        mSwipeRefreshLayout.setEnabled(false);
    }

    // 隐藏更多按钮并设置标题
    private void initTitleBar() {
        mMoreButton.setVisibility(View.INVISIBLE);
        titleView.setText("购买详情");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.tv_more:
                intent = new Intent(this, MoreFreeActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void loadBuyBookInfo() {
        // Every call makes a new nonce and signs it with SignUtil, so no two requests share a
        // key/verify pair.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("verify", verify);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("bid", bookId);

        final PostRequest request = new PostRequest(Request.Method.POST, "https://apa.novelapp.example/p/member_buy_bookinfo.php", params,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any reply, success or error code, stops the spinner and hides the error
                        // view.
                        mSwipeRefreshLayout.setRefreshing(false);
                        empty_view.setVisibility(View.GONE);
                        ApiResponse apiResponse = new ApiResponse(response);
                        if (apiResponse.isSuccess()) {
                            ArrayList<PayChapterDetail> result = PayChapterDetail.parseList(apiResponse.getData());
                            // A null parse result keeps the previous list, and setData still runs
                            // with it, so the adapter redraws the same rows.
                            if (result != null) {
                                chapterDetails.clear();
                                chapterDetails = result;
                            }
                            //刷新listview
                            detailAdapter.setData(chapterDetails);
                        } else if (apiResponse.getCode() == 1006) {
                            LoginManager.getInstance().login(PersonalBuyBookDetailActivity.this);	//登录错误提示框
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure stops the spinner and shows the error view with its retry
                // button.
                mSwipeRefreshLayout.setRefreshing(false);
                empty_view.setVisibility(View.VISIBLE);
            }

        });
        // The request is only queued here; both listeners run later, when the reply or error
        // arrives.
        RequestManager.getInstance(this).add(request);
    }

}
