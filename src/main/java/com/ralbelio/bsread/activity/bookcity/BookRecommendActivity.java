/*
 * Shows a paged list of recommended books for the recommendation type given in the starting
 * Intent, with the Intent's title in the bar, swipe-to-refresh, load-more at the list end and a
 * retry button on an empty view. Every load goes through loadRecommendations, which posts a signed
 * request for one page. Its two callbacks update the shared books list, page counter, loading
 * flag, footer and empty view. bindViews has to run before initData and initWidgets, because both
 * use the views it finds. Tapping a book opens its detail screen with the book's id, title and
 * image, plus feat when one is set.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BookAuthorRowAdapter;

import model.RecommendedBook;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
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

import org.json.JSONArray;

public class BookRecommendActivity extends BaseActivity {



    /**
     * Values for the loadType of loadRecommendations. TYPE_REFRESH replaces the list with the
     * returned page, and TYPE_LOAD_MORE appends to it and drives the footer notice.
     */
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_LOAD_MORE = 1;


    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;



    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private Button retryButton;
    /**
     * List footer that holds the progress bar and notice used by load-more. onLoadMore makes it
     * visible, and a successful refresh resets it to its loading state and hides it again.
     */
    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNotice;


    /**
     * Rows currently shown. A refresh with results swaps in the new page's list object, while a
     * load-more appends in place, and adapter.setData is then given this field. The item-click
     * handler compares positions with its size to tell a book from the footer.
     */
    private List<RecommendedBook> books;
    private BookAuthorRowAdapter adapter;

    /**
     * Page last requested, counting from 1. It is bumped before a load-more request is sent, put
     * back when that request fails, and reset to 1 by a swipe refresh or a retry.
     */
    private int page = 1;
    /**
     * True while a request started from the refresh or load-more listener or the retry button is
     * in flight, so those never overlap. Both response paths clear it.
     */
    private boolean loading = false;
    private String recommendType;
    private String title;
    /**
     * Replaced in initData by the "feat" extra, which is null if the Intent lacks it. The click
     * handler forwards it only when TextUtils.isEmpty is false.
     */
    private String feat = "";

    /**
     * Puts the three extras under the keys that initData reads back: "title", "recommend_type" and
     * "feat".
     */
    public static void start(Context context, String title, String type, String feat) {
        Intent starter = new Intent(context, BookRecommendActivity.class)
                .putExtra("title", title)
                .putExtra("recommend_type", type)
                .putExtra("feat", feat);
        context.startActivity(starter);
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_more_freebook);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        listView = (LoadMoreListView) findViewById(R.id.lv_moreFreeBook);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        // The null check stops the footer from being inflated again if bindViews runs a second
        // time. footerProgressBar and footerNotice then keep pointing into the footer that
        // initData adds to the list.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer, null);
            footerProgressBar = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNotice = (TextView) footerView.findViewById(R.id.footer_notice);
        }

        nightMaskView = findViewById(R.id.custom_night_mask);
    }


    private void showTitle(String title) {
        titleView.setText(title);
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            recommendType = getIntent().getStringExtra("recommend_type");
            feat = getIntent().getStringExtra("feat");

        } else {
            finish();
        }
        showTitle(title);


        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        books = new ArrayList<>();
        adapter = new BookAuthorRowAdapter(this, books);

        // The footer is added only when the list has none, so footers do not stack. It starts
        // hidden until a load-more shows it.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);


    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Skipped while a guarded request is in flight. The page is bumped before sending,
                // for example from 1 to 2, and the failure paths set it back to 1, so the next
                // scroll asks for page 2 again.
                if (!loading) {
                    loading = true;
                    footerView.setVisibility(View.VISIBLE);
                    page = page + 1;
                    loadRecommendations(recommendType, TYPE_LOAD_MORE, page);
                }
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the position after the last book is the footer view
                if (position != books.size()) {
                    RecommendedBook book = adapter.getData().get(position);
                    Intent intent = new Intent(context,
                            BookDetailActivity.class);
                    intent.putExtra("bid", book.getBid());
                    intent.putExtra("title", book.getTitle());
                    intent.putExtra("img_url", book.getImageUrl());
                    // isEmpty covers both null and "", and in either case the detail Intent
                    // carries no "feat" extra at all.
                    if (!TextUtils.isEmpty(feat)) {
                        intent.putExtra("feat", feat);
                    }
                    startActivity(intent);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a request is already in flight, the swipe sends nothing. Its spinner stops
                // when that request's callback calls setRefreshing(false).
                if (!loading) {
                    loading = true;
                    page = 1;
                    loadRecommendations(recommendType, TYPE_REFRESH, page);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the refresh layout, so the spinner is shown and the page-1 load sent
                // from the view's message queue. Unlike onRefresh, it does not check loading
                // first; it sets loading and resets page itself.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loading = true;
                        page = 1;
                        loadRecommendations(recommendType, TYPE_REFRESH, 1);
                    }
                });
            }
        });
    }

    @Override
    protected void initListeners() {

        // First load of page 1, posted the same way as a retry so the spinner is shown before the
        // request goes out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadRecommendations(recommendType, TYPE_REFRESH, 1);
            }
        });


    }


    /**
     * 加载推荐列表数据
     *
     * @param loadType 刷新的类型
     * @param page     当前页
     */
    private void loadRecommendations(final String type, final int loadType, final int page) {


        Map<String, String> params = new HashMap<>();
        // "verify" carries a fresh nonce and "key" carries SignUtil's signature of that same
        // nonce, so both must come from this single generate() call.
        String nonce = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(nonce));
        params.put("verify", nonce);
        params.put("source", "2");
        params.put("type", type);
        params.put("sex_channel", NonceGenerator.getSexChannel());
        // 1-based page number, which the load-more path takes from the page field.
        params.put("p", String.valueOf(page));

        PostRequest recommendRequest = new PostRequest(Request.Method.POST, "https://api.reader.example/channel/rec_stack.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Spinner and guard are cleared first, for every reply, so a later swipe or
                // load-more can start whatever the body below does.
                refreshLayout.setRefreshing(false);
                loading = false;
                // Resets the empty view to its network-failure look (image, retry button, message)
                // on every reply. The empty-result branch below switches it to the no-content
                // look, and whether the view is visible is set separately.
                showEmptyState(1);
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    JSONArray bookArray = apiResponse.getDataArray();
                    List<RecommendedBook> pageBooks = RecommendedBook.parseList(bookArray);

                    switch (loadType) {
                        case TYPE_REFRESH:
                            // A non-empty refresh replaces books. An empty one shows the
                            // no-content view but leaves the existing books in place. Either way
                            // the footer is reset to spinner plus loading text and hidden, so an
                            // end-of-list notice from an earlier load-more does not carry over.
                            if (pageBooks.size() != 0) {
                                books = pageBooks;
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                showEmptyState(0);
                            }

                            footerProgressBar.setVisibility(View.VISIBLE);
                            footerNotice.setText("正在加载...");
                            footerView.setVisibility(View.GONE);
                            break;
                        case TYPE_LOAD_MORE:
                            // An empty load-more page turns the footer from spinner into the
                            // end-of-list notice and leaves it visible. page is not rolled back,
                            // so after an empty page 3 the next scroll asks for page 4.
                            if (pageBooks.size() != 0) {
                                books.addAll(pageBooks);
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                footerNotice.setText(">_< 真的没有啦");
                            }
                            break;
                    }

                    // Runs for both load types so the adapter is handed the current books
                    // reference, which a refresh may have replaced.
                    adapter.setData(books);
                } else {
                    // 9999: no more data
                    if (apiResponse.getCode() == 9999) {
                        // For a refresh this code changes nothing beyond what was already reset
                        // above, and page is not rolled back for either type.
                        if (loadType == TYPE_LOAD_MORE) {

                            footerProgressBar.setVisibility(View.GONE);
                            footerNotice.setText(">_< 真的没有啦");
                        }
                    } else {
                        Logger.debug(logTag, "失败");
                        emptyView.setVisibility(View.VISIBLE);
                        showLongToast(getString(R.string.load_failed));
                        // A failed load-more is asked for again by the next one.
                        if (loadType == TYPE_LOAD_MORE) {
                            // Uses this request's own page parameter rather than the field, so a
                            // failed request for page 3 sets the field to 2.
                            BookRecommendActivity.this.page = page - 1;
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A refresh failure shows the empty view in whichever look showEmptyState last
                // gave it. A load-more failure rolls page back as above and toasts. Both then
                // clear the spinner and guard and show a second, network-error toast.
                switch (loadType){
                    case TYPE_REFRESH:
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    case TYPE_LOAD_MORE:
                        BookRecommendActivity.this.page = page - 1;
                        showLongToast("加载失败");
                        break;
                }
                refreshLayout.setRefreshing(false);
                loading = false;
                Logger.error(logTag, ErrorUtils.getMessage(error));
                showLongToast(getString(R.string.network_error));
            }
        });

        // Only queues the request. All state changes happen later in the two listeners above.
        RequestManager.getInstance(context).add(recommendRequest);


    }

    /**
     * 显示空数据或者网络无效的空视图
     */
    private void showEmptyState(int emptyType) {
        // 0 gives the no-content look with image and retry hidden, and 1 gives the network-failure
        // look with both shown; other values change nothing. Only the contents change here, never
        // the empty view's own visibility.
        switch (emptyType) {
            case 0:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
                emptyView.findViewById(R.id.retry).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.empty_text))
                        .setText("暂无内容，试试其他类别吧");
                break;
            case 1:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text))
                        .setText("网络貌似不给力");
                break;
        }
    }

}
