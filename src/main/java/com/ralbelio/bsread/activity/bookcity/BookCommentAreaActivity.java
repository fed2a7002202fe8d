/*
 * Shows one book's comment area. At the top is a header with the book's cover, title and author
 * plus the reward and hot-comment summaries, and under it is a paged list of comments. start
 * passes the book id, cover, title and author as extras, and initData reads them and attaches the
 * header, the hidden footer and the adapter. The first load comes from initListeners,
 * pull-to-refresh restarts at page 1, reaching the end of the list asks for the next page, and a
 * successful return from the compose screen reloads page 1. Every load goes through loadComments,
 * which posts a signed request and, in its callbacks, fills the header counts and then replaces or
 * extends the list by mode. The listeners and callbacks share the loading flag and the pageIndex
 * field, so only one request runs at a time and a failed page can be asked for again.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import image.ImageLoader;

import dd.Logger;

import model.CommentDetail;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import transform.CircleCropTransform;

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
 * 书评区页面
 */
public class BookCommentAreaActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BookCommentAreaActivity";

    /**
     * Puts the four extras under the same keys that initData reads back: "bid", "img_url", "title"
     * and "book_author".
     */
    public static void start(Context context, String bookImg, String bookId, String bookTitle, String author) {
        context.startActivity(new Intent(context, BookCommentAreaActivity.class).putExtra("bid", bookId).putExtra("img_url", bookImg).putExtra("title", bookTitle).putExtra("book_author", author));
    }

    /**
     * The mode tells loadComments's success callback whether to replace the list with the returned
     * page (refresh) or append the page to it (load more).
     */
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    private TextView rewardNumView, hotCommentNumView, recentRewardView;

    private ImageView recentHotCommentImage;

    private LinearLayout rewardLayout, hotCommentLayout;

    private String imgUrl, bookId, bookTitle, bookAuthor;
    private ImageView navigationBackIcon;
    private TextView navigationTitleView;
    private ImageView navigationMoreIcon;

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView bookListView;
    private View emptyView;

    private List<CommentDetail> commentList;
    private CommentAdapter commentAdapter;

    /**
     * Last page number asked for, counted from 1. Load-more increments it before asking, and
     * refresh and the reload after posting reset it to 1. A failed load-more takes it back down by
     * one.
     */
    private int pageIndex = 1;
    /**
     * Blocks a second request while one is running. The first load, the refresh and load-more
     * listeners and the reload after a post set it, and both the success and error callbacks clear
     * it.
     */
    private boolean loading = false;

    private ImageView sendCommentIcon;

    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNoticeView;

    private View headerView;
    private ImageView bookImageView;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private TextView bookCommentNumView;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_book_comment_area);
    }

    @Override
    protected void bindViews() {
        navigationBackIcon = (ImageView) findViewById(R.id.navigation_back);
        navigationTitleView = (TextView) findViewById(R.id.navigation_title);
        navigationMoreIcon = (ImageView) findViewById(R.id.navigation_more);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.book_comment_refresh);
        bookListView = (LoadMoreListView) findViewById(R.id.book_list);
        emptyView = findViewById(R.id.empty_view);
        sendCommentIcon = (ImageView) findViewById(R.id.iv_sendComment);

        // The null checks inflate the footer and header only once, so if bindViews runs again the
        // views already attached to the list are kept.
        if (footerView == null) {
            footerView = LayoutInflater.from(context).inflate(R.layout.view_list_footer, null);
            footerProgressBar = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNoticeView = (TextView) footerView.findViewById(R.id.footer_notice);
        }

        if (headerView == null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.header_view_book_comment_area, null);
            bookImageView = (ImageView) headerView.findViewById(R.id.img_book);
            bookNameView = (TextView) headerView.findViewById(R.id.tv_bookName);
            bookAuthorView = (TextView) headerView.findViewById(R.id.tv_bookAuthor);
            bookCommentNumView = (TextView) headerView.findViewById(R.id.tv_bookCommentNum);
            rewardNumView = (TextView) headerView.findViewById(R.id.tv_rewardNum);
            hotCommentNumView = (TextView) headerView.findViewById(R.id.tv_hotCommentNum);
            recentRewardView = (TextView) headerView.findViewById(R.id.tv_recent_reward);
            recentHotCommentImage = (ImageView) headerView.findViewById(R.id.cv_recent_hotComment);
            rewardLayout = (LinearLayout) headerView.findViewById(R.id.rewordLl);
            hotCommentLayout = (LinearLayout) headerView.findViewById(R.id.hotCommentLl);
        }

        // nightMaskView is not declared in this class; it is assigned here for the base class to
        // use.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();

        if (getIntent() == null) {
            finish();
        } else {
            imgUrl = getIntent().getStringExtra("img_url");
            bookId = getIntent().getStringExtra("bid");
            bookTitle = getIntent().getStringExtra("title");
            bookAuthor = getIntent().getStringExtra("book_author");

            commentList = new ArrayList();
            commentAdapter = new CommentAdapter(this, commentList);

            // The count checks stop the header and footer from being added twice. The footer
            // starts hidden until a load-more or a short first page shows it.
            if (bookListView.getHeaderViewsCount() == 0)
                bookListView.addHeaderView(headerView);

            if (bookListView.getFooterViewsCount() == 0) {
                bookListView.addFooterView(footerView);
                footerView.setVisibility(View.GONE);
            }

            bookListView.setAdapter(commentAdapter);

            // The cover is loaded with the book placeholder and cropped to a circle.
            ImageLoader.with(MyApplication.getInstance()).load(imgUrl).centerCrop().placeholder(R.drawable.img_book).dontAnimate().transform(new CircleCropTransform(context)).into(bookImageView);

            bookNameView.setText(bookTitle);
            // R.string.book_author is a format string that gets the author name as its argument.
            bookAuthorView.setText(String.format(getString(R.string.book_author), bookAuthor));
        }
    }

    private void initTitleBar() {
        navigationMoreIcon.setVisibility(View.INVISIBLE);
        navigationTitleView.setText("书评区");
    }

    @Override
    protected void initWidgets() {
        navigationBackIcon.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        hotCommentLayout.setOnClickListener(this);

        sendCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The compose screen opens only when there is a book id, and request code 20012 is
                // the one onActivityResult checks for.
                if (!TextUtils.isEmpty(bookId)) {
                    Intent intent = new Intent(context, ComposeCommentActivity.class);
                    intent.putExtra("bid", bookId);
                    startActivityForResult(intent, 20012);
                }
            }
        });

        bookListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While a request is running, end-of-list events are ignored. Otherwise the footer
                // spinner shows and the next page is asked for; for example, after page 1,
                // pageIndex becomes 2.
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
                // The header is position 0, so comment i sits at position i+1 and the footer at
                // size+1, which is why getItem uses position - 1. With 3 comments, positions 1–3
                // open a comment and 4 does nothing.
                if (position == 0 || position == commentList.size() + 1) {
                    // header or footer
                } else {
                    Intent intent = new Intent(BookCommentAreaActivity.this, PersonalMyCommentDetailActivity.class);
                    // The adapter item is cast to Serializable so it can go into the
                    // "comment_data" extra.
                    intent.putExtra("comment_data", (Serializable) commentAdapter.getItem(position - 1));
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
                // The first load always asks for page 1 and leaves pageIndex at its starting value
                // of 1.
                loadComments(bookId, MODE_REFRESH, 1);
            }
        });
    }

    private void loadComments(String bookId, final int mode, final int pageIndex) {
        // Each request carries a fresh nonce as "verify" and SignUtil's signature of that nonce as
        // "key".
        final String verify = String.valueOf(NonceGenerator.generate());
        final String key = SignUtil.sign(verify);
        Map<String, String> params = new HashMap();
        params.put("key", key);
        params.put("verify", verify);

        // "uid" carries the user id only while the application reports isLoggedIn.
        if (MyApplication.getInstance().isLoggedIn())
            params.put("uid", MyApplication.getInstance().getUid());

        params.put("bid", bookId);
        // "p" is the page number, counting from 1.
        params.put("p", String.valueOf(pageIndex));

        PostRequest req = new PostRequest(Request.Method.POST, "https://api.reader.example/comment.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every server reply first turns off the spinner, clears the flag and hides the
                // overlay, then branches on the result.
                refreshLayout.setRefreshing(false);
                final ApiResponse result = new ApiResponse(response);
                Logger.error(TAG, result.toString());

                loading = false;
                hideLoading();

                if (result.isSuccess()) {
                    emptyView.setVisibility(View.GONE);

                    JSONObject data = result.getData();

                    // optString returns an empty string for a missing key, so an absent count
                    // shows as blank in the header instead of failing.
                    String comment_num = data.optString("comment_num");

                    String comment_reward_num = data.optString("comment_reward_num");
                    final String comment_reward_name = data.optString("comment_reward_max_name");
                    final String comment_reward_money = data.optString("comment_reward_max_money");

                    final String comment_hot_num = data.optString("comment_hot_num");
                    final String comment_hot_pic = data.optString("comment_hot_pic");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The hot-comment picture is loaded through runOnUiThread, so the
                            // ImageLoader call runs on the UI thread even though it is started
                            // from a new thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.with(MyApplication.getInstance()).load(comment_hot_pic).centerCrop().placeholder(R.drawable.img_book).dontAnimate()
                                            .transform(new CircleCropTransform(context)).into(recentHotCommentImage);
                                }
                            });
                        }
                    }).start();

                    bookCommentNumView.setText(String.format(getString(R.string.all_book_comment), comment_num));
                    rewardNumView.setText(String.format(getString(R.string.rewardArea), comment_reward_num));
                    hotCommentNumView.setText(String.format(getString(R.string.hotCommentArea), comment_hot_num));

                    // Any reward count other than the exact string "0" shows the top rewarder, the
                    // amount and "书币". An empty count also takes this branch. A count of "0" shows
                    // the no-reward notice instead.
                    if (!comment_reward_num.equals("0"))
                        recentRewardView.setText(comment_reward_name.concat(" 打赏 ").concat(comment_reward_money).concat("书币"));
                    else
                        recentRewardView.setText("这本书还没有打赏~");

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
                                // example, 12 comments show the footer with the all-loaded notice
                                // at once, while exactly 30 leave the footer hidden so scrolling
                                // can ask for page 2.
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
                    // With code 9999, a load-more shows the all-loaded notice and a refresh
                    // changes nothing on screen.
                    if (mode == MODE_LOAD_MORE) {
                        footerProgressBar.setVisibility(View.GONE);
                        footerNoticeView.setText("^_^ 已经加载完啦");
                    }
                } else {
                    // Other failure codes are only logged, and the list stays as it was. A failed
                    // load-more gives its page back and hides the footer, so the next one asks
                    // for the same page again.
                    Logger.error(TAG, result.getMessage() + result.getCode());
                    if (mode == MODE_LOAD_MORE) {
                        BookCommentAreaActivity.this.pageIndex = pageIndex - 1;
                        footerView.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the spinner, flag and overlay are reset so the user
                // can retry. A failed load-more gives its page back and hides the footer.
                refreshLayout.setRefreshing(false);
                loading = false;
                hideLoading();
                Logger.error(TAG, ErrorUtils.getMessage(error));
                if (mode == MODE_LOAD_MORE) {
                    BookCommentAreaActivity.this.pageIndex = pageIndex - 1;
                    footerView.setVisibility(View.GONE);
                }
            }
        });

        // The request goes onto the shared RequestManager queue, and its result comes back only
        // through the two callbacks above.
        RequestManager.getQueue(context).add(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20012 matches the request code sent when the compose screen was opened from
        // sendCommentIcon.
        switch (requestCode) {
            case 20012:
                // Only a successful return from the compose screen reloads page 1, with the
                // loading overlay shown. Paging restarts there, as on a refresh.
                if (resultCode == RESULT_OK) {
                    loading = true;
                    pageIndex = 1;
                    showLoading();
                    loadComments(bookId, MODE_REFRESH, 1);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The reward and hot-comment rows both open their screens for the same book id.
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.rewordLl:
                BookCommentRewardActivity.start(context, bookId);
                break;
            case R.id.hotCommentLl:
                BookCommentHotActivity.start(context, bookId);
                break;
        }
    }
}
