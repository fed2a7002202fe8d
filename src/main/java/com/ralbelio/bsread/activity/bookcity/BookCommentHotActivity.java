/*
 * Lists a book's hot comments in pages, with no header above the list. start passes only the book
 * id, and initData attaches the adapter and a hidden footer. The first page-1 load comes from
 * initListeners, pull-to-refresh reloads page 1, and reaching the end of the list asks for the
 * next page. Every load goes through loadComments, which posts a signed request and, in its
 * callbacks, replaces or extends the list by mode. The listeners and callbacks share the loading
 * flag and pageIndex, so only one request runs at a time and a failed page is asked for again.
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

import adapter.CommentAdapter;

import api.ApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.personal.PersonalMyCommentDetailActivity;
import com.ralbelio.jframework.widget.LoadMoreListView;
import com.ralbelio.jframework.widget.progressbar.MaterialProgressBar;

import security.SignUtil;

import dd.Logger;

import model.CommentDetail;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import toast.ToastUtil;

import util.NonceGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热评区页面
 */
public class BookCommentHotActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BookCommentHotActivity";

    public static void start(Context context, String bookId) {
        // Only the "bid" extra is passed, and it is the one key initData reads back.
        context.startActivity(new Intent(context, BookCommentHotActivity.class).putExtra("bid", bookId));
    }

    public static final int MODE_REFRESH = 0; //下拉刷新模式
    public static final int MODE_LOAD_MORE = 1; //加载下一页
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    private ImageView navigationBackIcon;
    private TextView navigationTitleView;
    private ImageView navigationMoreIcon;

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView bookListView;
    private View emptyView;

    private List<CommentDetail> commentList;
    private CommentAdapter commentAdapter;

    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNoticeView;

    /**
     * Last page number asked for, counted from 1. Load-more increments it before asking, refresh
     * resets it to 1, and a failed load-more takes it back down by one.
     */
    private int pageIndex = 1;
    /**
     * Blocks a second request while one is running. The first load and the refresh and load-more
     * listeners set it, and both response callbacks clear it.
     */
    private boolean loading = false;

    private String bookId;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_book_hot_comment);
    }

    @Override
    protected void bindViews() {
        navigationBackIcon = (ImageView) findViewById(R.id.navigation_back);
        navigationTitleView = (TextView) findViewById(R.id.navigation_title);
        navigationMoreIcon = (ImageView) findViewById(R.id.navigation_more);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.book_comment_refresh);
        bookListView = (LoadMoreListView) findViewById(R.id.book_list);
        emptyView = findViewById(R.id.empty_view);

        // The footer is inflated only once, so if bindViews runs again the view already in the
        // list is kept.
        if (footerView == null) {
            footerView = LayoutInflater.from(context).inflate(R.layout.view_list_footer, null);
            footerProgressBar = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNoticeView = (TextView) footerView.findViewById(R.id.footer_notice);
        }

        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();

        if (getIntent() == null) {
            finish();
        } else {
            bookId = getIntent().getStringExtra("bid");
            commentList = new ArrayList();
            commentAdapter = new CommentAdapter(this, commentList);
            bookListView.setAdapter(commentAdapter);

            // The count check stops the footer being added twice. It starts hidden until a
            // load-more or a short first page shows it.
            if (bookListView.getFooterViewsCount() == 0) {
                bookListView.addFooterView(footerView);
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private void initTitleBar() {
        navigationMoreIcon.setVisibility(View.INVISIBLE);
        navigationTitleView.setText("热评区");
    }

    @Override
    protected void initWidgets() {
        navigationBackIcon.setOnClickListener(this);

        bookListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While a request is running, end-of-list events are ignored. Otherwise the footer
                // shows and the next page is asked for; for example, after page 2, pageIndex
                // becomes 3.
                if (!loading) {
                    loading = true;
                    footerView.setVisibility(View.VISIBLE);
                    pageIndex++;
                    loadComments(bookId, MODE_LOAD_MORE, pageIndex);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    loading = true;
                    pageIndex = 1;
                    // The request and the spinner start from a posted Runnable on the layout's
                    // queue. The spinner stays on until one of loadComments's callbacks turns it
                    // off.
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            loadComments(bookId, MODE_REFRESH, pageIndex);
                            refreshLayout.setRefreshing(true);
                        }
                    });
                }
            }
        });

        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header, positions start at 0 and the footer sits at commentList.size().
                // With 3 comments, positions 0–2 open a comment and 3 does nothing.
                if (position == commentList.size()) {
                    // footer
                } else {
                    Intent intent = new Intent(BookCommentHotActivity.this, PersonalMyCommentDetailActivity.class);
                    intent.putExtra("comment_data", (Serializable) commentAdapter.getItem(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        // The flag is set before the post, so a refresh or load-more fired before the first
        // response is ignored.
        loading = true;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadComments(bookId, MODE_REFRESH, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
        }
    }

    private void loadComments(String bookId, final int mode, final int pageIndex) {
        // Each request carries a fresh nonce as "verify" and SignUtil's signature of that nonce as
        // "key".
        final String verify = String.valueOf(NonceGenerator.generate());
        final String key = SignUtil.sign(verify);
        Map<String, String> params = new HashMap();
        params.put("key", key);
        params.put("verify", verify);
        params.put("bid", bookId);
        // "p" is the page number, counting from 1.
        params.put("p", String.valueOf(pageIndex));

        // "uid" carries the user id only while the application reports isLoggedIn.
        if (MyApplication.getInstance().isLoggedIn())
            params.put("uid", MyApplication.getInstance().getUid());

        PostRequest req = new PostRequest(Request.Method.POST, "https://api.reader.example/comment_hot.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refreshLayout.setRefreshing(false);
                final ApiResponse result = new ApiResponse(response);
                Logger.error(TAG, result.toString());

                // The flag is cleared before the result is checked, so every reply, good or bad,
                // lets the next request through.
                loading = false;

                if (result.isSuccess()) {
                    emptyView.setVisibility(View.GONE);

                    JSONObject data = result.getData();
                    // If "comment_list" is absent or not an array, getJSONArray throws and
                    // commentArray stays null when handed to parseList.
                    JSONArray commentArray = null;
                    try {
                        commentArray = data.getJSONArray("comment_list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    List<CommentDetail> pageComments = CommentDetail.parseList(commentArray);
                    switch (mode) {
                        case MODE_REFRESH:
                            // A refresh first puts the footer back into its "loading" state,
                            // undoing an end notice left by an earlier page.
                            footerProgressBar.setVisibility(View.VISIBLE);
                            footerNoticeView.setText("正在加载中...");

                            // An empty first page shows the toast and empties the list.
                            if (pageComments.size() == 0) {
                                ToastUtil.show(MyApplication.getInstance(), "还没有评论哦,快来抢沙发吧~");
                                commentList.clear();
                            } else {
                                // A page with fewer than 30 comments is taken as the last one. For
                                // example, 7 comments show the footer with the all-loaded notice,
                                // while exactly 30 leave it hidden so page 2 can follow.
                                if (pageComments.size() < 30) {
                                    footerView.setVisibility(View.VISIBLE);
                                    footerProgressBar.setVisibility(View.GONE);
                                    footerNoticeView.setText("^_^ 已经加载完啦");
                                }

                                commentList.clear();
                                // From here commentList refers to the parsed page itself, so later
                                // load-more pages are appended to that list.
                                commentList = pageComments;
                            }

                            commentAdapter.updateData(commentList);
                            break;

                        case MODE_LOAD_MORE:
                            // An empty load-more page only shows the all-loaded notice. pageIndex
                            // stays advanced, so a further load-more asks for the page after it.
                            if (pageComments.size() != 0) {
                                commentList.addAll(pageComments);

                                if (pageComments.size() < 30) {
                                    footerProgressBar.setVisibility(View.GONE);
                                    footerNoticeView.setText("^_^ 已经加载完啦");
                                }

                                commentAdapter.updateData(commentList);
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                footerNoticeView.setText("^_^ 已经加载完啦");
                            }
                            break;
                    }
                } else if (result.getCode() == 9999) {
                    // With code 9999, a load-more shows the all-loaded notice, while a refresh
                    // shows the no-comments toast and leaves the list as it was.
                    if (mode == MODE_LOAD_MORE) {
                        footerProgressBar.setVisibility(View.GONE);
                        footerNoticeView.setText("^_^ 已经加载完啦");
                    } else {
                        ToastUtil.show(MyApplication.getInstance(), "还没有评论哦,快来抢沙发吧~");
                    }
                } else {
                    // A failed load-more gives its page back and hides the footer, so the next one
                    // asks for the same page again.
                    Logger.error(TAG, result.getMessage() + result.getCode());
                    if (mode == MODE_LOAD_MORE) {
                        BookCommentHotActivity.this.pageIndex = pageIndex - 1;
                        footerView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the spinner and flag are reset so the user can retry.
                // A failed load-more gives its page back and hides the footer.
                refreshLayout.setRefreshing(false);
                loading = false;
                Logger.error(TAG, ErrorUtils.getMessage(error));
                if (mode == MODE_LOAD_MORE) {
                    BookCommentHotActivity.this.pageIndex = pageIndex - 1;
                    footerView.setVisibility(View.GONE);
                }
            }
        });

        // The request goes onto the shared RequestManager queue, and its result comes back only
        // through the two callbacks above.
        RequestManager.getQueue(context).add(req);
    }
}
