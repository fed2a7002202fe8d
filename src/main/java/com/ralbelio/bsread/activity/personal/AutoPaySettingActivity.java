/*
 * Lists the signed-in user's auto-purchase subscriptions in a pull-to-refresh list.
 * loadSubscriptions signs a fresh nonce, posts it with the token and uid, and fills the shared
 * subscriptions list through the adapter. Server failures go to a login prompt, an empty state or
 * a network-error state with retry. Cancelling a subscription is started from the adapter, which
 * reports progress back through the CancelCallback methods.
 */
package com.ralbelio.bsread.activity.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapters.AutoPayAdapter;

import callbacks.CancelCallback;

import security.SignUtil;

import util.LoginManager;
import util.NonceGenerator;
import util.ResponseFormatter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.bean.personal.Subscription;

import api.ApiResponse;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoPaySettingActivity extends BaseActivity implements View.OnClickListener,
        CancelCallback {

    private static final String TAG = "AutoPaySettingActivity";

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;

    private SwipeRefreshLayout swipeRefresh;
    private ListView bookListView;
    private View emptyView;
    private Button retryButton;

    private AutoPayAdapter adapter;

    /**
     * Starts as an empty list handed to the adapter. Each successful load replaces it with a newly
     * parsed list and pushes that to the adapter with setData.
     */
    private List<Subscription> subscriptions;

    @Override
    protected boolean requiresLogin(Bundle bundle) {

        // No login is forced on entry. loadSubscriptions itself skips the request when the user is
        // logged out.
        return false;
    }

    @Override
    protected void initLayout() {

        setContentView(R.layout.activity_common_refresh_book_list);
    }

    @Override
    protected void bindViews() {

        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        bookListView = (ListView) findViewById(R.id.lv_book);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {

        initTitleBar();
        swipeRefresh.setColorSchemeResources(
                R.color.theme_color, R.color.dark_theme_color);
        subscriptions = new ArrayList<>();
        // The activity is passed as the CancelCallback, so the adapter's cancel flow drives
        // onCancelStart and onCancelFinished.
        adapter = new AutoPayAdapter(this, subscriptions, this);
        bookListView.setAdapter(adapter);
    }

    private void initTitleBar() {
        titleView.setText("自动购买设置");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadSubscriptions();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:

                onBackPressed();
                break;
            case R.id.retry:
                // Turned on by hand here, because only the swipe gesture sets the spinner by
                // itself.
                swipeRefresh.setRefreshing(true);
                loadSubscriptions();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initListeners() {
        // Posting defers the first load to the view's message queue, after the layout is attached,
        // so the spinner set inside is displayed.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {

                swipeRefresh.setRefreshing(true);
                loadSubscriptions();
            }
        });
    }

    private void loadSubscriptions() {
        Map<String, String> map = new HashMap<>();
        // A new nonce goes with every request. key is the signature of that same nonce, so the two
        // must be built together.
        String verify = String.valueOf(NonceGenerator.generate());
        map.put("key", SignUtil.sign(verify));
        map.put("verify", verify);
        // When isLoggedIn() is false, no request is sent and the spinner is cleared at once;
        // otherwise the response and error listeners below clear it.
        if (MyApplication.getInstance().isLoggedIn()) {
            map.put("token", MyApplication.getInstance().getToken());
            map.put("uid", MyApplication.getInstance().getUid());
            // 日志中不输出 token
            Map<String, String> logMap = new HashMap<>(map);
            logMap.put("token", "***");
            Logger.debug(TAG, "http请求地址:https://api.reader.example/p/member_subscribe_list.php" +
                    "\nhttp请求数据:" + logMap.toString());
            PostRequest request = new PostRequest(Request.Method.POST,
                    "https://api.reader.example/p/member_subscribe_list.php", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    ApiResponse resp = new ApiResponse(response);
                    Logger.error(TAG, ResponseFormatter.format(response));
                    swipeRefresh.setRefreshing(false);
                    // Any other failure code only stops the spinner and leaves the list and the
                    // empty view as they were.
                    if (resp.isSuccess()) {

                        emptyView.setVisibility(View.GONE);
                        subscriptions = Subscription.parseList(resp.getData());
                        adapter.setData(subscriptions);
                    } else if (resp.getCode() == 1006) {

                        // Code 1006 starts the login flow instead of showing an error.
                        LoginManager.getInstance().login(AutoPaySettingActivity.this);
                    } else if (resp.getCode() == 9999) {

                        // Code 9999 shows the "no content" state with the retry button hidden.
                        showEmptyState(0);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    swipeRefresh.setRefreshing(false);
                    // Transport errors show the network state, which, unlike the empty state,
                    // keeps the retry button visible.
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(1);
                    Logger.error(TAG, ErrorUtils.getMessage(volleyError));
                }
            });
            RequestManager.getInstance(this).add(request);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void showEmptyState(int type) {
        switch (type) {
            case 0: // 空

                ((ImageView) emptyView.findViewById(R.id.empty_image))
                        .setImageResource(R.drawable.img_data_empty);
                emptyView.findViewById(R.id.retry).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无内容，快去添加吧");
                break;
            case 1: // 网络
                ((ImageView) emptyView.findViewById(R.id.empty_image))
                        .setImageResource(R.drawable.no_network);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("网络貌似不给力");
                break;
            default:
                break;
        }
    }

    /**
     * 取消自动购买回调
     */
    @Override
    public void onCancelStart() {

        showDialog("正在取消订阅");
    }

    @Override
    public void onCancelFinished(int flag) {

        dismissDialog();
        switch (flag) {
            case 0:
                showLongToast("取消订阅失败");
                break;
            case 1:
                showLongToast("取消订阅成功");
                break;
            default:
                break;
        }
    }
}
