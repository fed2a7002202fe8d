/*
 * Shows the user's recharge history as a paged list with pull-to-refresh and load-more. The base
 * activity hooks bind the views, build the list with its footer, wire the listeners, and then
 * initListeners starts the first refresh. Every load goes through loadRecords. It signs a fresh
 * nonce, posts the page number, and in the response callback either replaces the list (refresh) or
 * appends to it (load more) before handing the list to the adapter. The loading flag is shared by
 * all triggers and cleared by both callbacks, so neither gesture starts a request while another is
 * pending.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ChargeRecordAdapter;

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
import com.ralbelio.bsread.bean.personal.ChargeRecord;
import com.ralbelio.jframework.widget.LoadMoreListView;
import com.ralbelio.jframework.widget.progressbar.MaterialProgressBar;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalChargeRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to loadRecords so the shared response callback knows whether to replace the list or
     * append to it; it also decides how a network error is shown.
     */
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;

    /**
     * Pages start at 1. A refresh resets the page to 1, and load-more asks for the next page and
     * moves to it once that page's records arrive.
     */
    private int page = 1;
    /**
     * Set before each request and cleared in both the success and error callbacks; the refresh and
     * load-more listeners check it before starting another request.
     */
    private boolean loading = false;
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private List<ChargeRecord> records;
    private ChargeRecordAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNotice;
    private View emptyView;
    private Button toChargeButton;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_personal_chargerecord);
    }

    @Override
    protected void bindViews() {
        this.backButton = (ImageView) this.findViewById(R.id.navigation_back);
        this.titleView = (TextView) this.findViewById(R.id.navigation_title);
        this.moreButton = (ImageView) this.findViewById(R.id.navigation_more);
        this.refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        this.listView = (LoadMoreListView) this.findViewById(R.id.LMll_moreChargeRecord);
        this.emptyView = this.findViewById(R.id.empty_view);
        this.toChargeButton = (Button) this.emptyView.findViewById(R.id.toCharge_btn);

        // The footer is inflated only once, so if views are bound again the same footer instance
        // is kept instead of a second one being made.
        if (this.footerView == null) {
            this.footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer, null);
            this.footerProgressBar = (MaterialProgressBar) this.footerView.findViewById(R.id.footer_progressBar);
            this.footerNotice = (TextView) this.footerView.findViewById(R.id.footer_notice);
        }
        this.nightMaskView = this.findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        this.initTitleBar();
        this.refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        this.records = new ArrayList<>();
        this.adapter = new ChargeRecordAdapter(this, this.records);
        // Adding the footer only when the list has none keeps it from being added twice; it starts
        // hidden and appears only for load-more progress or the end-of-list notice.
        if (this.listView.getFooterViewsCount() == 0) {
            this.listView.addFooterView(this.footerView);
            this.footerView.setVisibility(View.GONE);
        }
        this.listView.setAdapter(this.adapter);
    }

    @Override
    protected void initWidgets() {
        this.backButton.setOnClickListener(this);
        this.listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!loading) {
                    footerView.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.VISIBLE);
                    footerNotice.setText("正在加载...");
                    loading = true;
                    // Requests the page after the current one without moving page yet; the
                    // response callback advances page only if that page has records, so an empty
                    // or failed load keeps the same number. For example, with page 2 this asks for
                    // p=3, and page becomes 3 once records arrive.
                    loadRecords(MODE_LOAD_MORE, page + 1);
                }
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at the position just past the last record, so a tap where
                // position equals records.size() is the footer and is ignored.
                if (position == records.size()) {
                    return;
                }
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    // Resetting to 1 means the next load-more asks for page 2 again, matching the
                    // refreshed list that replaces earlier pages.
                    page = 1;
                    loadRecords(MODE_REFRESH, page);
                }
            }
        });
        this.toChargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalChargeRecordActivity.this, GhostPayActivity.class));
            }
        });
    }

    @Override
    protected void initListeners() {
        // Posting to the refresh layout defers the first load until its message runs, after
        // layout, so setRefreshing(true) shows the spinner; loading is set directly here without
        // the check the gestures use.
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loading = true;
                loadRecords(MODE_REFRESH, 1);
            }
        });
    }

    private void initTitleBar() {
        this.titleView.setText("充值记录");
        this.moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                this.finish();
                break;
        }
    }

    /**
     * Builds and queues one signed POST for page p, and returns nothing. All later state changes
     * (records, page, loading, spinner, footer and empty view) happen in the two callbacks, which
     * capture mode and p.
     */
    private void loadRecords(final int mode, int p) {
        // A new nonce is sent as verify with its signature as key, so each request carries a
        // different pair; uid and token identify the session.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);

        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("verify", verify);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("p", String.valueOf(p));

        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/p/member_recharge_record.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner and loading flag are cleared before any branch runs, so
                        // every outcome below leaves the screen ready for another gesture.
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        // Resets the empty view to its network-hint form on every response; only
                        // the no-records branches switch it to the form with the image and
                        // recharge button.
                        showEmptyState(1);

                        ApiResponse apiResponse = new ApiResponse(response);

                        if (apiResponse.isSuccess()) {
                            emptyView.setVisibility(View.GONE);
                            List<ChargeRecord> result = ChargeRecord.parseList(apiResponse.getData());

                            switch (mode) {
                                case MODE_REFRESH:
                                    // An empty refresh keeps the previous records in place and
                                    // shows the empty view over them instead of clearing the list.
                                    if (result.size() != 0) {
                                        records = result;
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        showEmptyState(0);
                                    }
                                    // A page with fewer than 30 records is taken as the last one,
                                    // so the footer shows the end notice with no spinner. For
                                    // example, a refresh returning 12 records ends the list, while
                                    // 30 records keep the footer hidden so load-more can request
                                    // page 2.
                                    if (result.size() < 30) {
                                        footerProgressBar.setVisibility(View.GONE);
                                        footerNotice.setText("^_^ 已经加载完啦");
                                        footerView.setVisibility(View.VISIBLE);
                                    } else {
                                        footerView.setVisibility(View.GONE);
                                    }
                                    break;
                                case MODE_LOAD_MORE:
                                    // Only a non-empty page is appended and moves page to p; an
                                    // empty page leaves page unchanged and turns the footer into
                                    // the end notice.
                                    if (result.size() != 0) {
                                        records.addAll(result);
                                        page = p;
                                        footerView.setVisibility(View.GONE);
                                    } else {
                                        footerProgressBar.setVisibility(View.GONE);
                                        footerNotice.setText("^_^ 已经加载完啦");
                                    }
                                    break;
                            }
                            // Runs for both modes with the current list, which after a non-empty
                            // refresh is the newly parsed list rather than the one the adapter was
                            // built with.
                            adapter.updateRecords(records);

                        } else if (apiResponse.getCode() == 9999) {
                            // no records returned
                            if (mode == MODE_LOAD_MORE) {
                                footerProgressBar.setVisibility(View.GONE);
                                footerNotice.setText("^_^ 已经加载完啦");
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                showEmptyState(0);
                            }

                        } else if (apiResponse.getCode() == 1006) {
                            // token rejected: log in again
                            LoginManager.getInstance().login(PersonalChargeRecordActivity.this);

                        } else {
                            Logger.debug(logTag, "失败");
                            emptyView.setVisibility(View.VISIBLE);
                            showLongToast(getString(R.string.load_failed));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure a refresh shows the empty view, while load-more leaves the
                // list as it is and only shows a toast.
                switch (mode) {
                    case MODE_REFRESH:
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    case MODE_LOAD_MORE:
                        showLongToast("加载失败");
                        break;
                }
                // Clearing loading lets the user retry by pulling or scrolling again; page is
                // untouched, so a retried load-more requests the same page number.
                refreshLayout.setRefreshing(false);
                loading = false;

                Logger.error(logTag, ErrorUtils.getMessage(error));
                showLongToast(getString(R.string.network_error));
            }
        });

        // The request is only queued here; the callbacks above run later, when the response or the
        // error arrives.
        RequestManager.getInstance(this).add(request);
    }

    /**
     * what 0 shows the image and recharge button with the no-records hint; what 1 hides both while
     * keeping their space and shows the network hint; any other value changes nothing.
     */
    private void showEmptyState(int what) {
        switch (what) {
            case 0:
                this.emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                this.emptyView.findViewById(R.id.toCharge_btn).setVisibility(View.VISIBLE);
                ((TextView) this.emptyView.findViewById(R.id.hint_text)).setText("暂无充值记录");
                break;
            case 1:
                this.emptyView.findViewById(R.id.empty_image).setVisibility(View.INVISIBLE);
                this.emptyView.findViewById(R.id.toCharge_btn).setVisibility(View.INVISIBLE);
                ((TextView) this.emptyView.findViewById(R.id.hint_text)).setText("网络貌似不给力");
                break;
        }
    }
}
