/*
 * Lists featured recommended books, with pull-to-refresh, a local cache and an empty state with a
 * retry button. initListeners first reads cached books from BookDatabase. If the device is offline
 * and the cache is non-empty, it shows the cache alone; otherwise it shows any cached books and
 * starts a network load. loadFeaturedBooks posts a signed request. On success it saves the raw
 * JSON to BookDatabase on a background thread and shows the parsed list; code 1006 goes to
 * LoginManager, other codes show the failure state, and network errors fall back to the cache.
 * Tapping a row opens ReadActivity at that row's cwid.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.RecommendAdapter;

import ce.RecommendBean;

import security.SignUtil;

import cj.BookDatabase;

import api.ApiResponse;

import util.LoginManager;
import util.NonceGenerator;
import util.ResponseFormatter;

import toast.ToastUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.ReadActivity;

import dd.Logger;
import util.NetworkUtil;

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RecommendActivity extends BaseActivity{

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private ImageView searchButton;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private Button retryButton;
    private ListView listView;
    private RecommendAdapter adapter;
    private List<RecommendBean> bookList;

    private static final String TAG = "RecommendActivity";

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void bindViews() {
        backButton = findViewById(R.id.navigation_back);
        titleView = findViewById(R.id.navigation_title);
        moreButton = findViewById(R.id.navigation_more);
        searchButton = findViewById(R.id.navigation_search);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        emptyView = findViewById(R.id.empty_view);
        // The retry button is looked up inside emptyView rather than in the whole layout.
        retryButton = emptyView.findViewById(R.id.retry);
        listView = findViewById(R.id.lv_book);
    }

    private void initTitleBar() {
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText("精选推荐");
    }

    @Override
    protected void initData() {
        initTitleBar();
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        bookList = new ArrayList<>();
        // The adapter starts on an empty list; each later setData call replaces what it shows.
        adapter = new RecommendAdapter(mContext, bookList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initWidgets() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RecommendBean book = adapter.getData().get(position);

                // Apart from the book's own fields, the arguments are fixed values and the row
                // index. The index is sent as a string, so row 3 becomes "3".
                ReadActivity.startWithCwid(
                        mContext,
                        book.getBookId(),
                        book.getTitle(),
                        book.getCover(),
                        "",
                        false,
                        String.valueOf(1),
                        book.getCwid(),
                        String.valueOf(position));
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes "1", which adds the pr parameter. The first load and
                // retry pass "" and leave pr out.
                loadFeaturedBooks("1");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecommendActivity.this.finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFeaturedBooks("");
            }
        });
    }

    @Override
    protected void initListeners() {
        // 优先显示本地缓存数据
        bookList = BookDatabase.getInstance().getFeaturedBooks();
        // The network is queried when the cache is empty or the device is connected; only an
        // offline device with cached books skips the request. In both cases any cached books are
        // shown first.
        if (bookList == null || bookList.size() == 0 || NetworkUtil.isConnected(mContext)) {
            if (bookList != null && bookList.size() != 0) {
                adapter.setData(bookList);
            }

            // Posting to the view's queue runs this after setup, so the spinner is turned on
            // before the load begins.
            refreshLayout.post(new Runnable() {
                @Override public void run() {
                    refreshLayout.setRefreshing(true);
                    loadFeaturedBooks("");
                }
            });
        } else {
            adapter.setData(bookList);
        }
    }

    /**
     * 加载精选推荐列表
     * @param pr 下拉刷新时为"1"
     */
    public void loadFeaturedBooks(final String pr) {
        String nonce = String.valueOf(NonceGenerator.generate());
        String sign = SignUtil.sign(nonce);
        Map<String, String> params = new HashMap<>();
        params.put("verify", nonce);
        params.put("key", sign);
        params.put("source", "2");
        // A channel of "3" is sent as "1"; any other value from getSexChannel is sent unchanged.
        if (TextUtils.equals(NonceGenerator.getSexChannel(), "3")) {
            params.put("sex_channel", "1");
        } else {
            params.put("sex_channel", NonceGenerator.getSexChannel());
        }
        // pr must not be null for equals to work; both callers in this class pass "1" or "".
        if (pr.equals("1")) {
            params.put("pr", pr);
        }
        // "uid" and "token" are added only when isLoggedIn() is true, taken from getUid and
        // getToken.
        if (MyApplication.getInstance().isLoggedIn()) {
            String uid = MyApplication.getInstance().getUid();
            String token = MyApplication.getInstance().getToken();
            params.put("uid", uid);
            params.put("token",token);
        }
        // 日志中不输出 token
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        Logger.debug(TAG, logParams.toString());
        PostRequest request = new PostRequest(Request.Method.POST, "https://apa.reader.example/channel/featured.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(TAG, ResponseFormatter.format(response));
                        ApiResponse res = new ApiResponse(response);
                        if (res.isSuccess()) {
                            // Success clears both the spinner and the empty view before the list
                            // is replaced.
                            refreshLayout.setRefreshing(false);
                            emptyView.setVisibility(View.GONE);
                            final JSONArray jsonFeatured = res.getDataArray();
                            if (jsonFeatured != null) {
                                // The raw array is saved on a new thread so the database write
                                // stays off the main thread. If saving fails, the error is printed
                                // and the screen still shows the fresh list.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            BookDatabase.getInstance().saveFeaturedBooks(mContext, jsonFeatured);
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            // The same data array is parsed here for display, separately from the
                            // raw JSON handed to the cache.
                            bookList = RecommendBean.parseList(res.getDataArray());
                            adapter.setData(bookList);
                        } else if(res.getCode() == 1006) {
                            // 登录
                            if(RecommendActivity.this != null) {
                                // Code 1006 calls handleSessionExpired without changing the
                                // spinner or the empty view.
                                LoginManager.getInstance().handleSessionExpired(mContext);
                            }
                        } else {
                            refreshLayout.setRefreshing(false);
                            emptyView.setVisibility(View.VISIBLE);
                            // Any other code shows the load-failed variant of the empty state,
                            // which hides the image and keeps retry visible.
                            showEmptyState(0);
                            Logger.error(TAG, res.getCode() + "  -- > " + res.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the empty view is shown, and if the cache holds books the
                // adapter is refilled from it.
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                //显示错误提示并显示本地缓存数据
                bookList = BookDatabase.getInstance().getFeaturedBooks();
                if (bookList != null && bookList.size() != 0) {
                    adapter.setData(bookList);
                }
                ToastUtil.show(MyApplication.getInstance(), "网络加载失败");
            }
        });
        //加入请求队列
        RequestManager.getInstance(mContext).add(request);
    }

    /**
     * @param res 0：加载失败，1：网络异常
     */
    private void showEmptyState(int res) {
        // A value of 0 hides the image and shows the load-failed text; 1 shows the image with the
        // network text. Both show retry, and any other value changes nothing. This class only
        // passes 0.
        switch (res) {
            case 0:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("加载失败，请重试");
                break;
            case 1:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("网络貌似不给力");
                break;
            default:
                break;
        }
    }
}
