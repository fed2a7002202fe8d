/*
 * Loads a paged list of books from a remote endpoint and shows it with pull-to-refresh, load-more
 * on scroll, an empty view with a retry button, and row taps that open a detail screen. The
 * listeners and the initial load all go through requestPage. Its type argument, carried into the
 * callbacks, decides whether a reply replaces the list or is appended to it. The listeners and
 * callbacks share two fields: page holds the last requested page number, and loading keeps a new
 * refresh or load-more from starting while a request is in flight. bindViews needs the layout from
 * initLayout, and initData and initWidgets need the views that bindViews finds.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import util.ResponseFormatter;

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

public class MonthPaymentLibraryActivity extends BaseActivity {
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Answers false to the base class's login check, whatever the saved state.
        return false;
    }

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView bookListView;
    private View emptyView;
    private Button retryButton;
    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNoticeView;
    private List<RecommendedBook> books;
    private BookAuthorRowAdapter adapter;
    /**
     * Starts at 1. Refresh and retry reset it to 1, load-more raises it before requesting, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Set true just before each request and cleared in both the success and error callbacks.
     */
    private boolean loading = false;
    /**
     * Passed to requestPage and read again in its callbacks to choose between replacing the list
     * and appending to it.
     */
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_LOAD_MORE = 1;

    /**
     * 初始化组件
     */
    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        bookListView = (LoadMoreListView) findViewById(R.id.lv_moreFreeBook);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        // The footer is inflated only once, so a repeated bindViews call does not create a second
        // footer beside the one already attached in initData.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer, null);
            footerProgressBar = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNoticeView = (TextView) footerView.findViewById(R.id.footer_notice);
        }
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initLayout() {
        // Must run before bindViews, since the findViewById calls there search this layout.
        setContentView(R.layout.activity_more_freebook);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleView.setText("包月书库");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        initTitleBar();
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        // The adapter starts with this same empty list. A refresh that returns items swaps in a
        // new list and passes it to the adapter through setItems.
        books = new ArrayList<>();
        adapter = new BookAuthorRowAdapter(this, books);
        // The footer is added once and kept hidden until a load-more starts. Adding it before
        // setAdapter matters on older Android releases, where ListView rejects footers added after
        // an adapter is set.
        if (bookListView.getFooterViewsCount() == 0) {
            bookListView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        bookListView.setAdapter(adapter);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bookListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The loading flag keeps a second request from starting while one is in flight. It
                // is cleared in both the success and error callbacks. The page is advanced before
                // the request, so the request asks for the next page, e.g. page 1 becomes 2; a
                // failed request takes it back.
                if (!loading) {
                    loading = true;
                    footerView.setVisibility(View.VISIBLE);
                    page++;
                    requestPage(TYPE_LOAD_MORE, page);
                }
            }
        });

        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after the book rows, so its position equals the book count. For
                // example, with 20 books, positions 0 to 19 open details and a tap on position 20
                // is ignored.
                if (position != books.size()) {
                    RecommendedBook item = adapter.getItems().get(position);
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", item.getBid());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("img_url", item.getImgUrl());
                    // Fixed extras are sent with every row tap, alongside the book's id, title and
                    // cover URL.
                    intent.putExtra("feat", "18");
                    intent.putExtra("sfea", "3");
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running starts nothing. Otherwise it starts over from
                // page 1.
                if (!loading) {
                    loading = true;
                    page = 1;
                    requestPage(TYPE_REFRESH, page);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Posting defers the spinner and the request until the layout has been laid out;
                // SwipeRefreshLayout may not show its indicator when told to refresh before then.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        loading = true;
                        page = 1;
                        requestPage(TYPE_REFRESH, 1);
                    }
                });
            }
        });
    }

    @Override
    protected void initListeners() {
        // The first load uses the refresh path for page 1, with the spinner shown once the view is
        // laid out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loading = true;
                requestPage(TYPE_REFRESH, 1);
            }
        });
    }

    private void requestPage(final int type, final int pageNum) {
        // Every request sends the same set of fields: a fresh nonce as verify, its signature from
        // SignUtil as key, the channel from NonceGenerator, and the page number as p.
        Map<String, String> params = new HashMap<>();
        final String nonce = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(nonce));
        params.put("verify", nonce);
        params.put("sex_channel", NonceGenerator.getSexChannel());
        params.put("p", String.valueOf(pageNum));
        Logger.info(logTag, "http请求地址" + ":" + "https://apa.bookapp.example/monthly_stack.php" + "\n" +
                "http请求数据" + ":" + params.toString());
        PostRequest request = new PostRequest(Request.Method.POST, "https://apa.bookapp.example/monthly_stack.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info(logTag, ResponseFormatter.format(response));
                // Every reply, good or bad, stops the spinner and clears loading before it is
                // parsed, so a later pull or scroll can send a new request.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                // Resets the empty view to its network-error look, with image and retry button.
                // The empty refresh branch below switches it to the no-content look.
                showEmptyView(1);
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    List<RecommendedBook> list = RecommendedBook.parseList(apiResponse.getDataArray());
                    switch (type) {
                        case TYPE_REFRESH:
                            // A refresh with items replaces the list. With none, books is left as
                            // it was and the no-content empty view appears.
                            if (list.size() != 0) {
                                books = list;
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                showEmptyView(0);
                            }
                            // After a refresh the footer goes back to its loading look and is
                            // hidden, so an end-of-list notice from an earlier load-more does not
                            // stay.
                            footerProgressBar.setVisibility(View.VISIBLE);
                            footerNoticeView.setText("正在加载...");
                            footerView.setVisibility(View.GONE);
                            break;
                        case TYPE_LOAD_MORE:
                            // A non-empty page is appended. An empty page swaps the footer's
                            // spinner for the end-of-list notice, and page is not lowered, so a
                            // further scroll asks for the page after it.
                            if (list.size() != 0) {
                                books.addAll(list);
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                footerNoticeView.setText(">_< 真的没有啦");
                            }
                            break;
                    }
                    // Both types finish by handing books to the adapter.
                    adapter.setItems(books);
                } else if (apiResponse.getCode() == 9999) {
                    if (type == TYPE_LOAD_MORE) {
                        footerProgressBar.setVisibility(View.GONE);
                        footerNoticeView.setText(">_< 真的没有啦");
                    }

                } else {
                    Logger.warn(logTag, "失败");
                    // For any other failure code, a load-more lowers page so the next scroll asks
                    // for the same page again. Both types then show the empty view and a
                    // load-failed dialog that closes on its own.
                    if (type == TYPE_LOAD_MORE) {
                        page--;
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    showDialog(getString(R.string.load_failed));
                    dismissDialogDelayed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh shows the empty view with its retry button. A failed load-more
                // shows a dialog instead and hides the footer. Both then get the network-error
                // dialog, which closes after a second.
                switch (type) {
                    case TYPE_REFRESH:
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    case TYPE_LOAD_MORE:
                        showDialog("加载失败");
                        footerView.setVisibility(View.GONE);
                        page--;
                        break;
                }
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                Logger.error(logTag, ErrorUtils.getMessage(error));
                showDialog(getString(R.string.network_error));
                dismissDialogDelayed();
            }
        });
        // Queues the request on the shared RequestManager. Volley calls the listeners above on the
        // main thread, so they may touch views directly.
        RequestManager.getInstance(this).add(request);
    }

    /**
     * 展示要展示的空白页面
     *
     * @param type 0:无内容 1:网络错误
     */
    private void showEmptyView(int type) {
        // Type 0 hides the image and the retry button and shows the no-content text. Type 1 shows
        // both, with the network-error text. Any other value leaves the view unchanged.
        switch (type) {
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
}
