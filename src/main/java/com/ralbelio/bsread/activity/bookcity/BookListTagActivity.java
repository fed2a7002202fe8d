/*
 * Lists the book lists filed under one keyword. The "kw" extra names the title bar and is sent,
 * with a fresh nonce and its signature, to the tag endpoint, whose "result" array fills the
 * ListView. Loading starts from a runnable posted in initListeners and again when the retry button
 * is tapped, and pull-to-refresh is disabled. Tapping a row opens BookListContentActivity with the
 * row's id, type "bl" and the incoming feat value.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tagadapter.TagBookAdapter;

import model.BookListItem;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特定标签下的书单列表
 */
public class BookListTagActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Modes passed to showEmptyState: no-content hides the image and retry button, network-error
     * shows them.
     */
    private static final int STATUS_NO_CONTENT = 0;
    private static final int STATUS_NETWORK_ERROR = 1;

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private TagBookAdapter adapter;
    private List<BookListItem> bookLists;
    private ImageView navBack, navMore;
    private TextView navTitle;
    /**
     * Read in initData. When an extra is absent, getStringExtra returns null, which also replaces
     * the "" default of feature. feature is only forwarded to BookListContentActivity, never sent
     * in this page's request.
     */
    private String keyword, feature = "";
    private Button retryButton;
    private View emptyView;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_common_refresh_book_list);
    }

    @Override
    protected void bindViews() {
        navBack = (ImageView) findViewById(R.id.navigation_back);
        navTitle = (TextView) findViewById(R.id.navigation_title);
        navMore = (ImageView) findViewById(R.id.navigation_more);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) findViewById(R.id.lv_book);
        emptyView = findViewById(R.id.empty_view);
        // The retry button is found inside the empty view, so it is only reachable while that view
        // is visible.
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // initTitleBar is called after the extras are read because it builds the title from
        // keyword; a missing kw puts the text "null" before the suffix.
        if (getIntent() != null) {
            keyword = getIntent().getStringExtra("kw");
            feature = getIntent().getStringExtra("feat");
        }
        initTitleBar();
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        bookLists = new ArrayList<>();
        adapter = new TagBookAdapter(this, bookLists);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initWidgets() {
        // Both clicks go to this activity's onClick, which tells them apart by view id.
        navBack.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BookListContentActivity.class);
                // bookLists is replaced on every load, so the position indexes the same list the
                // adapter was last given.
                intent.putExtra("id", bookLists.get(position).getId());
                intent.putExtra("type", "bl");
                intent.putExtra("feat", feature);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {
        // Posted so the spinner shows once the layout is ready. setEnabled(false) below turns off
        // the pull gesture, leaving this and retry as the only loads.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadBooks();
            }
        });
        refreshLayout.setEnabled(false);
    }

    @SuppressLint("SetTextI18n")
    private void initTitleBar() {
        navTitle.setText(keyword + "书单区");
        navMore.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                onBackPressed();
                break;
            case R.id.retry:
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loadBooks();
                    }
                });
                break;
        }
    }

    private void loadBooks() {
        // Sends only key, verify and kw, with no feat or channel parameters. A new nonce per call
        // means each retry carries a fresh signature.
        Map<String, String> params = new HashMap<>();
        String nonce = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(nonce));
        params.put("verify", nonce);
        params.put("kw", keyword);
        Logger.debug(logTag, "http请求地址:https://api.reader.example/booklist_tag.php\nhttp请求数据:" + params.toString());
        PostRequest booksRequest = new PostRequest(Request.Method.POST, "https://api.reader.example/booklist_tag.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refreshLayout.setRefreshing(false);
                ApiResponse booksResponse = new ApiResponse(response);
                onRequestFinished();
                if (booksResponse.isSuccess()) {
                    JSONObject data = booksResponse.getData();
                    // Sets network-error mode first, then switches to no-content if the result is
                    // empty. Otherwise the empty view is hidden.
                    showEmptyState(STATUS_NETWORK_ERROR);
                    try {
                        // getJSONArray throws if "result" is missing or not an array. The catch
                        // leaves the list and the empty view's visibility as they were, with its
                        // mode already set to network-error.
                        List<BookListItem> loadedLists = BookListItem.parseList(data.getJSONArray("result"));
                        // A null or empty parse shows the no-content mode, which hides the retry
                        // button.
                        if (loadedLists == null || loadedLists.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            showEmptyState(STATUS_NO_CONTENT);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            // The old list is discarded whole and the new one handed to the
                            // adapter.
                            bookLists = loadedLists;
                            adapter.setData(bookLists);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success reply shows the empty view in whatever mode was set last, or
                    // the layout default on the first load, because showEmptyState is not called
                    // on this path.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the spinner and shows the empty view with its retry button.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
            }
        });

        RequestManager.getInstance(this).add(booksRequest);
    }

    /**
     * Changes only the empty view's image, retry button and text; callers set the empty view's own
     * visibility. Values other than the two constants do nothing.
     */
    private void showEmptyState(int type) {
        switch (type) {
            case STATUS_NO_CONTENT:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
                emptyView.findViewById(R.id.retry).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无内容，试试其他类别吧");
                break;
            case STATUS_NETWORK_ERROR:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("网络貌似不给力");
                break;
        }
    }
}
