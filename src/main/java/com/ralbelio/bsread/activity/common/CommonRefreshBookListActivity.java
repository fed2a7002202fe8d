/*
 * Loads a channel's book list from the server into a pull-to-refresh list, with an empty view for
 * the no-content and network-failure cases. initData reads the title, set and channel type from
 * the intent and attaches a BookListAdapter. initListeners starts the first load with the refresh
 * spinner on. The first load, a swipe and the retry button all go through requestBooks. Each
 * response stops the spinner and either hands the adapter a freshly parsed list or shows the empty
 * view through showEmptyState. Tapping a row opens BookDetailActivity for that book.
 */
package com.ralbelio.bsread.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import booklist.BookListAdapter;

import book.BookSummary;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;

import api.ApiResponse;

import security.SignUtil;

import util.NonceGenerator;

import base.BookListBaseAdapter;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonRefreshBookListActivity extends BaseActivity implements View.OnClickListener {
    // 标题栏
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;

    private SwipeRefreshLayout refreshLayout;

    private ListView bookListView;

    private String title;

    /**
     * Replaced on each successful reply rather than appended to, so a refresh shows only the
     * latest list.
     */
    private List<BookSummary> books;

    private BookListAdapter bookAdapter;

    private String channelSet;
    /**
     * Intent extra "channel_type", which is 0 when the extra is absent.
     */
    private int channelType;

    private View emptyView;
    private Button retryButton;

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
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);

        bookListView = (ListView) findViewById(R.id.lv_book);
        nightMask = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            channelSet = getIntent().getStringExtra("set");
            channelType = getIntent().getIntExtra("channel_type", 0);
        }
        // Two color resources for the refresh spinner's animation.
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);

        moreButton.setVisibility(View.INVISIBLE);

        books = new ArrayList<>();
        bookAdapter = new BookListAdapter(this, books);
        bookListView.setAdapter(bookAdapter);

        titleView.setText(title);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe itself turns the spinner on, so only the request is needed here.
                requestBooks(channelType, channelSet);
            }
        });
        retryButton.setOnClickListener(this);
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the adapter's items by position, so it matches what the list
                // currently shows. It then starts BookDetailActivity with that row's bid, title
                // and image URL.
                BookSummary bookSummary = (BookSummary) ((BookListBaseAdapter) bookListView.getAdapter()).getItems().get(position);
                Intent intent = new Intent(CommonRefreshBookListActivity.this, BookDetailActivity.class);
                intent.putExtra("bid", bookSummary.getBid());
                intent.putExtra("title", bookSummary.getTitle());
                intent.putExtra("img_url", bookSummary.getImageUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {
        // Posting runs the first load from the layout's message queue once setup returns, not
        // inline. setRefreshing(true) is needed here because a load started in code does not turn
        // the spinner on by itself.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestBooks(channelType, channelSet);
            }
        });
    }

    /**
     * Sends the same signed nonce pair as the other screens, plus "type" and "set". set is the raw
     * "set" extra, which is null when the intent lacks it. Every call site passes channelType and
     * channelSet.
     */
    private void requestBooks(int channel, String set) {
        Map<String, String> mapParams = new HashMap<>();
        String verify = String.valueOf(NonceGenerator.generate());
        // A channel of 0, including a missing extra, sends "n"; any other value, such as 2, sends
        // "u".
        mapParams.put("type", channel == 0 ? "n" : "u");
        mapParams.put("key", SignUtil.sign(verify));
        mapParams.put("verify", verify);
        mapParams.put("set", set);

        Logger.info(TAG, "http请求地址:" + "https://api.reader.example/channel.php"
                + "\n"
                + "http请求数据:" + mapParams.toString());

        PostRequest postRequest = new PostRequest(Request.Method.POST, "https://api.reader.example/channel.php", mapParams, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    // Every outcome (success, unsuccessful reply or network error) stops the
                    // spinner, so a started refresh always ends.
                    refreshLayout.setRefreshing(false);
                    // Hidden first so that an empty view left over from the last load gives way to
                    // the new books.
                    emptyView.setVisibility(View.GONE);
                    // The books field is replaced by the new parsed list, and the adapter is
                    // handed that list. An empty list shows the no-content state.
                    books = BookSummary.parseList(apiResponse.getDataArray());
                    bookAdapter.setItems(books);
                    if (books.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        showEmptyState(0);
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(0);
                    Logger.warn(TAG, apiResponse.getCode() + "  -- > " + apiResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                showEmptyState(1);
                Logger.error(TAG, ErrorUtils.getMessage(error));
            }
        });
        RequestManager.getInstance(this).add(postRequest);
    }

    /**
     * State 0, used for unsuccessful or empty replies, hides the image and the retry button. State
     * 1, used only for network errors, shows both. Other values change nothing, and callers set
     * the empty view's visibility themselves.
     */
    private void showEmptyState(int which) {
        switch (which) {
            case 0:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
                emptyView.findViewById(R.id.retry).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无内容，试试其他类别吧");
                break;
            case 1:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("网络貌似不给力");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            // Retry sends the request without turning the spinner on, and the empty view stays
            // until a successful, non-empty reply hides it.
            case R.id.retry:
                requestBooks(channelType, channelSet);
                break;
        }
    }

}
