/*
 * Shows a book's reward comments in a pull-to-refresh list that loads more pages on scroll,
 * fetching each page with a signed POST request. start passes the book id; initData reads it,
 * builds the adapters over the two lists and attaches a hidden footer, relying on the views set in
 * bindViews. initListeners posts the first refresh of page 1, and the swipe and load-more
 * listeners call loadComments later. loadComments' callbacks parse the reply and either rebuild
 * the list (refresh) or append to it (load more), switching the footer between its progress bar
 * and its end notice. The loading flag and page counter are shared between listeners and
 * callbacks: the flag stops a second request while one is in flight, and page is rolled back when
 * a load-more fails.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import model.CommentDetail;

import adapter.CommentAdapter;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.personal.PersonalMyCommentDetailActivity;
import com.ralbelio.jframework.widget.LoadMoreListView;
import com.ralbelio.jframework.widget.progressbar.MaterialProgressBar;

import toast.ToastUtil;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import dd.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍的打赏评论
 */

public class BookCommentRewardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to Logger for every log line from this screen.
     */
    private static final String TAG = "BookCommentRewardActivity";

    /**
     * Passed to loadComments and checked in its callbacks to rebuild the list from page 1.
     */
    public static final int MODE_REFRESH = 0;

    /**
     * Passed to loadComments and checked in its callbacks to append the next page and roll the
     * page back on failure.
     */
    public static final int MODE_LOAD_MORE = 1;

    private ImageView backButton;

    private TextView titleView;

    private ImageView moreButton;

    private SwipeRefreshLayout refreshLayout;

    private LoadMoreListView listView;

    /**
     * Hidden on every successful reply; no code here makes it visible.
     */
    private View emptyView;
    /**
     * 底部布局
     */
    private View footerView;
    /**
     * 底部进度条
     */
    private MaterialProgressBar footerProgressBar;
    /**
     * 底部提示
     */
    private TextView footerNotice;

    /**
     * Rows the visible adapter shows: after a refresh the reward entries come first, then the
     * regular comments, and each load-more page is appended at the end.
     */
    private List<CommentDetail> commentList;

    /**
     * Backs rewardAdapter, which a refresh feeds with the parsed reward entries.
     */
    private List<CommentDetail> rewardList;

    private CommentAdapter commentAdapter;

    private CommentAdapter rewardAdapter;

    private String bookId;

    /**
     * True from the moment a request is started until either callback runs; the swipe and
     * load-more listeners do nothing while it is set.
     */
    private boolean loading;

    /**
     * Last page requested, counted from 1; load more raises it before the request and the
     * callbacks lower it again if that request fails.
     */
    private int page = 1;

    /**
     * The book id travels as an intent extra that initData reads back with the same key.
     */
    public static void start(Context context, String bookId) {
        context.startActivity(new Intent(context, BookCommentRewardActivity.class)
                .putExtra("", bookId)
        );
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_book_reward_comment);
    }

    @Override
    protected void bindViews() {
        backButton = findViewById(R.id.navigation_back);
        titleView = findViewById(R.id.navigation_title);
        moreButton = findViewById(R.id.navigation_more);
        refreshLayout = findViewById(R.id.book_comment_refresh);
        listView = findViewById(R.id.book_list);
        emptyView = findViewById(R.id.empty_view);
        // The footer is inflated only once, so a second call to bindViews keeps the same footer
        // and its child views.
        if (footerView == null) {
            footerView = LayoutInflater.from(context).inflate(R.layout.view_list_footer, null);
            footerProgressBar = footerView.findViewById(R.id.footer_progressBar);
            footerNotice = footerView.findViewById(R.id.footer_notice);
        }
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        // Without an intent the screen closes and no lists or adapters are built.
        if (getIntent() == null) {
            finish();
        } else {
            bookId = getIntent().getStringExtra("");
            commentList = new ArrayList<>();
            rewardList = new ArrayList<>();
            commentAdapter = new CommentAdapter(this, commentList);
            rewardAdapter = new CommentAdapter(this, rewardList);
            listView.setAdapter(commentAdapter);
            // Guard so the footer is added only once; it stays hidden until a load-more or a short
            // first page shows it.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private void initTitleBar() {
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText("");
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Ignores scroll-triggered loads while any request is still in flight.
                if (!loading) {
                    loading = true;
                    footerView.setVisibility(View.VISIBLE);
                    // Page advances before the request so the new number is sent; failure
                    // callbacks subtract one again.
                    page += 1;
                    loadComments(bookId, MODE_LOAD_MORE, page);
                }

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    // A refresh always restarts from page 1, whatever has been loaded so far.
                    page = 1;
                    // The load and the spinner are posted to the layout's message queue instead of
                    // run inside the listener call.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            loadComments(bookId, MODE_REFRESH, page);
                            refreshLayout.setRefreshing(true);
                        }
                    });
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer row has no comment behind it
                if (position == commentList.size())
                    return;
                Intent intent = new Intent(BookCommentRewardActivity.this, PersonalMyCommentDetailActivity.class);
                // The cast throws ClassCastException if the adapter's item is not Serializable.
                intent.putExtra("comment_data", (Serializable) commentAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        // Set before the first load so a swipe or scroll during it cannot start a second request.
        loading = true;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                // Page 1 is passed directly, matching the field's starting value.
                loadComments(bookId, MODE_REFRESH, 1);
            }
        });
    }

    private void loadComments(String bookId, final int mode, final int page) {
        // A fresh nonce is made for every request; it is sent as verify and its signature as key.
        String nonce = String.valueOf(NonceGenerator.generate());
        String signKey = SignUtil.sign(nonce);
        Map<String, String> params = new HashMap<>();
        params.put("key", signKey);
        params.put("verify", nonce);
        params.put("", bookId);
        params.put("", String.valueOf(page));
        // The uid is added only for a logged-in user; otherwise the request goes without it.
        if (MyApplication.getInstance().isLoggedIn()) {
            params.put("uid", MyApplication.getInstance().getUid());
        }
        PostRequest request = new PostRequest(Request.Method.POST,
                "",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The spinner stops whatever the reply says.
                        refreshLayout.setRefreshing(false);

                        ApiResponse response = new ApiResponse(s);
                        Logger.error(TAG, response.toString());
                        // Cleared before parsing so the next swipe or scroll can start a request.
                        loading = false;
                        if (response.isSuccess()) {
                            emptyView.setVisibility(View.GONE);
                            JSONObject data = response.getData();
                            JSONArray commentArray = null, rewardArray = null;
                            // Each array is read in its own try, so a missing key leaves only that
                            // array null while the other still parses.
                            try {
                                commentArray = data.getJSONArray("comment_list");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                rewardArray = data.getJSONArray("comment_reward_max");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            List<CommentDetail> comments = CommentDetail.parseList(commentArray);
                            List<CommentDetail> rewards = CommentDetail.parseList(rewardArray);
                            switch (mode) {
                                case MODE_REFRESH:
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                    footerNotice.setText("");
                                    // An empty first page shows a toast and empties the list; the
                                    // adapter update below then shows no rows.
                                    if (comments.size() == 0) {
                                        ToastUtil.show(MyApplication.getInstance(), "这本书还没有打赏，呜呜呜呜呜~");
                                        commentList.clear();
                                    } else {
                                        // Fewer than 30 rows on the first page means there is no
                                        // next page, so the footer shows the end notice at once;
                                        // with exactly 30 it stays hidden and scrolling can
                                        // request page 2.
                                        if (comments.size() < 30) {
                                            footerView.setVisibility(View.VISIBLE);
                                            footerProgressBar.setVisibility(View.GONE);
                                            footerNotice.setText("^_^ 已经加载完啦");
                                        }
                                        // The first reward entry and the first regular comment are
                                        // highlighted and labelled, marking where each section
                                        // starts.
                                        if (rewards != null && rewards.size() != 0) {
                                            rewards.get(0).setHighlighted(true);
                                            rewards.get(0).setLabel(getString(R.string.mostReward));
                                        }
                                        comments.get(0).setHighlighted(true);
                                        comments.get(0).setLabel(getString(R.string.allReward));

                                        // The list is rebuilt with rewards before comments; for
                                        // example 3 rewards and 30 comments give 33 rows, with
                                        // rows 0 and 3 highlighted.
                                        commentList.clear();
                                        if (rewards != null) {
                                            commentList.addAll(rewards);
                                        }
                                        commentList.addAll(comments);
                                    }
                                    // rewardAdapter is updated only when the reply held a reward
                                    // array.
                                    if (rewardArray != null) {
                                        rewardAdapter.updateData(rewards);
                                    }
                                    commentAdapter.updateData(commentList);
                                    break;
                                case MODE_LOAD_MORE:
                                    // An empty load-more page shows the end notice and leaves the
                                    // list and the advanced page number as they are.
                                    if (comments.size() == 0) {
                                        footerProgressBar.setVisibility(View.GONE);
                                        footerNotice.setText("^_^ 已经加载完啦");
                                    } else {
                                        commentList.addAll(comments);
                                        // A page shorter than 30 rows is taken as the last one, so
                                        // the progress bar gives way to the end notice.
                                        if (comments.size() < 30) {
                                            footerProgressBar.setVisibility(View.GONE);
                                            footerNotice.setText("^_^ 已经加载完啦");
                                        }
                                        commentAdapter.updateData(commentList);
                                    }
                                    break;
                            }
                        } else {
                            // Code 9999 counts as no more data: on load more the end notice is
                            // shown and page is not rolled back; on refresh nothing changes.
                            if (response.getCode() == 9999) {
                                if (mode == MODE_LOAD_MORE) {
                                    footerProgressBar.setVisibility(View.GONE);
                                    footerNotice.setText("^_^ 已经加载完啦");
                                }
                            } else {
                                // Any other failure is logged; on load more the page is rolled
                                // back and the footer hidden, so the next scroll requests the same
                                // page again.
                                Logger.error(TAG, response.getMessage() + response.getCode());
                                if (mode == MODE_LOAD_MORE) {
                                    // The page parameter hides the field, so the field is named
                                    // through the outer instance; page - 1 uses the number that
                                    // was sent.
                                    BookCommentRewardActivity.this.page = page - 1;
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error clears the spinner and the flag and rolls back a
                        // load-more the same way as a failed reply.
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        Logger.error(TAG, ErrorUtils.getMessage(volleyError));
                        if (mode == MODE_LOAD_MORE) {
                            BookCommentRewardActivity.this.page = page - 1;
                            footerView.setVisibility(View.GONE);
                        }
                    }
                });
        // The request is queued on the shared RequestManager and its callbacks run later, on the
        // main thread as Volley delivers them.
        RequestManager.getInstance(context).add(request);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
        }
    }
}
