/*
 * Lists the user's book vouchers, loaded by a signed POST request when the screen opens and again
 * from the refresh icon or the empty view's retry button. bindViews must run before initData and
 * initWidgets, since both use the views it finds. initData creates the voucher list and the
 * adapter that shares it. requestVouchers queues the request, and its callbacks stop the refresh
 * spinner and then fill the adapter, show the empty view, start login or show a toast. Tapping the
 * use-vouchers text returns RESULT_OK to the caller and closes the screen.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.VoucherListAdapter;

import cc.Voucher;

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

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalVouchersActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private ImageView refreshButton;
    private SwipeRefreshLayout swipeRefresh;
    private TextView useRuleText;
    private TextView useVouchersText;
    private ListView voucherList;
    private View emptyView;
    private Button retryButton;
    //data
    private List<Voucher> vouchers;
    private VoucherListAdapter voucherAdapter;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_vouchers);
    }

    @Override
    protected void bindViews() {
        backButton = findViewById(R.id.navigation_back);
        titleText = findViewById(R.id.navigation_title);
        moreButton = findViewById(R.id.navigation_more);
        refreshButton = findViewById(R.id.navigation_refresh);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        useRuleText = findViewById(R.id.vouchersUseRule_tv);
        useVouchersText = findViewById(R.id.useVouchersRead_tv);
        voucherList = findViewById(R.id.vouchers_lv);
        emptyView = findViewById(R.id.empty_view);
        // The retry button is looked up inside the empty view, so it is shown only with that view,
        // and onClick treats it the same as the refresh icon.
        retryButton = emptyView.findViewById(R.id.retry);
        // nightMaskView is not declared here, so it is inherited from BaseActivity.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        vouchers = new ArrayList<>();
        // The adapter is built over this same list object, so clearing vouchers and calling
        // notifyDataSetChanged in onClick empties the visible list. After a successful load the
        // field is replaced and handed over through setData.
        voucherAdapter = new VoucherListAdapter(this, vouchers);
        voucherList.setAdapter(voucherAdapter);
        swipeRefresh.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
    }

    private void initTitleBar() {
        moreButton.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        titleText.setText("书券");
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        useRuleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, HelperActivity.class));
            }
        });
        useVouchersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void initListeners() {
        // The first load is posted to the layout's message queue so it runs after layout, where
        // setRefreshing(true) can show the spinner. Pull-to-refresh is then disabled, which leaves
        // the refresh and retry buttons as the only way to reload.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                requestVouchers();
                swipeRefresh.setRefreshing(true);
            }
        });
        swipeRefresh.setEnabled(false);
    }

    /**
     * Each request sends a fresh nonce as "verify" and its signature as "key", so the pair is
     * never reused. "uid" is the user id and "token" the session token.
     */
    private void requestVouchers() {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String udid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", udid);
        params.put("token", token);
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/p/member_vouchers.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every response first resets the empty view to state 1 (image, retry and network
                // message). The code-9999 branch below then overrides this with state 0.
                showEmptyState(1);
                swipeRefresh.setRefreshing(false);
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    ArrayList<Voucher> list = Voucher.parseList(apiResponse.getData());
                    // If parseList returns null, the previous list and adapter data stay as they
                    // were.
                    if (list != null) {
                        vouchers = list;
                        voucherAdapter.setData(vouchers);
                    }

                } else if (apiResponse.getCode() == 9999) {
                    // For code 9999, state 0 hides the image and the retry button, so the empty
                    // view offers no way to reload.
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(0);
                } else if (apiResponse.getCode() == 1006) {
                    //login again
                    LoginManager.getInstance().login(PersonalVouchersActivity.this);
                } else {
                    // The numeric code is joined straight onto the message text, so code 5 with
                    // message "x" shows "5x".
                    showLongToast(apiResponse.getCode() + apiResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showLongToast(getString(R.string.network_error));
                swipeRefresh.setRefreshing(false);
                // The empty view is shown without calling showEmptyState, so it keeps its layout
                // default before any response has arrived, or the content set by the last
                // response.
                emptyView.setVisibility(View.VISIBLE);
            }
        });
        RequestManager.getInstance(PersonalVouchersActivity.this).add(request);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.retry:
            case R.id.navigation_refresh:
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each reload empties the list first, so old vouchers are not shown while
                        // the new request is pending.
                        vouchers.clear();
                        voucherAdapter.notifyDataSetChanged();
                        requestVouchers();
                        swipeRefresh.setRefreshing(true);
                    }
                });
                break;
        }
    }

    /**
     * State 0 hides the image and the retry button and sets a no-content text. State 1 shows both
     * again with a network message. Any other value changes nothing. INVISIBLE keeps the space of
     * the hidden views.
     */
    private void showEmptyState(int state) {
        switch (state) {
            case 0:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.INVISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.INVISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无内容，试试其他类别吧");
                break;
            case 1:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("网络貌似不给力");
                break;
        }
    }
}
