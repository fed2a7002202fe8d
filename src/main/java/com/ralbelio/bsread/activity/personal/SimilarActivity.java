/*
 * Shows a paged list of books for one category, taken from the "cid" intent extra, and opens a
 * book's detail screen on tap. The first page loads when initListeners posts a refresh.
 * Pull-to-refresh reloads page 1 and replaces the list, and scrolling to the end requests
 * pageIndex + 1 and appends it. The loading flag, pageIndex and whether footerView is attached are
 * shared by the refresh, load-more and response callbacks. loadBooks attaches the footer when it
 * is absent, a short refresh page removes it, and load-more only fires while it is attached. The
 * empty view doubles as the no-content notice and the network-error view, switched by
 * showEmptyState.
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

import adapter.BookShowAdapter;

import model.HotBook;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类似作品界面
 */
public class SimilarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to loadBooks to choose whether the returned page replaces the list (refresh) or is
     * appended to it (load more).
     */
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;

    private ImageView backButton, moreButton;
    private TextView titleText;
    private TextView footerNoticeText;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sent as the "type" parameter; initData fixes it to "u".
     */
    private String requestType;
    /**
     * categoryId and sortOrder are sent as "cid" and "o"; pageTitle fills the title bar; feature
     * is passed on to BookDetailActivity.
     */
    private String categoryId, sortOrder, pageTitle = "", feature = "";
    /**
     * Number of the page last requested; refresh resets it to 1 and a failed load-more moves it
     * back.
     */
    private int pageIndex = 1;
    /**
     * Guards against overlapping requests from pull-to-refresh and load-more. After a short last
     * page the missing footer keeps load-more off.
     */
    private boolean loading = false;
    private MaterialProgressBar footerProgressBar;
    /**
     * footerView is added and removed in loadBooks and the response handler; emptyView is shown
     * for an empty refresh page or a failed refresh.
     */
    private View emptyView, footerView;
    private Button retryButton;
    private LoadMoreListView bookListView;
    /**
     * The adapter starts with this list; a non-empty refresh replaces the reference and setData
     * passes the new list to the adapter.
     */
    private List<HotBook> bookList;
    private BookShowAdapter bookAdapter;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Guests may browse this list.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_more_freebook);
    }


    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        bookListView = (LoadMoreListView) findViewById(R.id.lv_moreFreeBook);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        // The footer is inflated only when none exists, so the same instance is the one added and
        // removed later.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer, null);
            footerProgressBar = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNoticeText = (TextView) footerView.findViewById(R.id.footer_notice);
        }
        nightMask = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // Extras that are absent come back as null, and a null cid is sent as the "cid" value.
        if (getIntent() != null) {
            pageTitle = getIntent().getStringExtra("title");
            categoryId = getIntent().getStringExtra("cid");
            feature = getIntent().getStringExtra("feat");
        }
        // Sort order and type are fixed for this screen and sent with every page request.
        sortOrder = "utime";
        requestType = "u";
        initTitleBar();
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        bookList = new ArrayList<>();
        bookAdapter = new BookShowAdapter(this, bookList);
        bookListView.setAdapter(bookAdapter);

    }

    private void initTitleBar() {
        titleText.setText(pageTitle);
        moreButton.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        // Retry reloads page 1 in refresh mode; post defers setRefreshing(true) until the layout
        // is attached so the spinner is drawn.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        loadBooks(MODE_REFRESH, 1);
                    }
                });
            }
        });
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after the last book, so its position equals the list size. For
                // example, with 30 books positions 0–29 are books and 30 is the footer, which is
                // ignored.
                if (position != bookList.size()) {
                    HotBook book = bookAdapter.getData().get(position);
                    // context is an inherited field; the detail screen gets the book id, title,
                    // cover URL and the feature extra.
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", book.getBookId());
                    intent.putExtra("title", book.getTitle());
                    intent.putExtra("img_url",book.getImgUrl());
                    intent.putExtra("feat",feature);
                    startActivity(intent);
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while any request is in flight, so a refresh cannot overlap a
                // load-more.
                if (!loading) {
                    loading = true;
                    pageIndex = 1;
                    loadBooks(MODE_REFRESH, pageIndex);
                }
            }
        });
        bookListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more runs only when nothing is loading and the footer is attached; once a
                // short page removes the footer, scrolling no longer requests pages.
                if (!loading && bookListView.getFooterViewsCount() != 0) {
                    loading = true;
                    footerView.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.VISIBLE);
                    footerNoticeText.setText("正在加载…");
                    // The page number is advanced before the request is sent; a failed request
                    // moves it back.
                    pageIndex += 1;
                    loadBooks(MODE_LOAD_MORE, pageIndex);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // The first load is posted so the refresh spinner can be shown after layout; it requests
        // page 1 in refresh mode.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadBooks(MODE_REFRESH, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a signed request for page index. The mode, captured by the callbacks, decides how the
     * result is merged into bookList, and the callbacks clear loading and the refresh spinner.
     */
    private void loadBooks(int mode, int index) {
        // A fresh nonce is signed with SignUtil; verify and key travel together with the page
        // parameters.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("verify", verify);
        params.put("type", requestType);
        params.put("cid", categoryId);
        params.put("p", String.valueOf(index));
        params.put("o", sortOrder);
        // The footer is re-added, hidden, when a refresh removed it, so a later full page turns
        // load-more back on.
        if (this.bookListView.getFooterViewsCount() == 0) {
            bookListView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        PostRequest postRequest = new PostRequest(Request.Method.POST, "https://api.service.example/class.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The spinner and loading flag are reset first, so they are cleared even if
                // parsing fails below.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                // The empty view is reset to the network-error look by default; an empty refresh
                // page switches it to the no-content look below.
                showEmptyState(1);
                ApiResponse response = new ApiResponse(s);
                if (response.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    JSONObject data = response.getData();
                    try {
                        List<HotBook> pageBooks;
                        pageBooks = HotBook.parseList(data.getJSONArray("book_list"));
                        switch (mode) {
                            case MODE_REFRESH:
                                // An empty refresh page keeps the current list and shows the
                                // no-content empty view.
                                if (pageBooks.size() != 0) {
                                    bookList = pageBooks;
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    showEmptyState(0);
                                }
                                // A page with fewer than 30 books is taken as the last. The footer
                                // is removed, and without it no further page is requested.
                                if (pageBooks.size() < 30) {
                                    if (bookListView.getFooterViewsCount() != 0) {
                                        bookListView.removeFooterView(footerView);
                                    }
                                }
                                // The footer stays hidden after a refresh until load-more shows
                                // it.
                                footerView.setVisibility(View.GONE);
                                break;
                            case MODE_LOAD_MORE:
                                // An empty load-more page hides the spinner and shows the
                                // end-of-list notice; the footer stays attached.
                                if (pageBooks.size() != 0) {
                                    bookList.addAll(pageBooks);
                                } else {
                                    footerProgressBar.setVisibility(View.GONE);
                                    footerNoticeText.setText(">_< 真的没有啦");
                                }
                                break;
                            default:
                                break;
                        }
                        // setData runs for both modes, so the adapter always sees the merged list.
                        bookAdapter.setData(bookList);
                    } catch (JSONException e) {
                        // On a parse error the list is left as it was; loading was already cleared
                        // above.
                        e.printStackTrace();
                    }
                } else if (response.getCode() == 9999) {  //加载更多失败
                    // Code 9999 is handled only for load-more, where it shows the end-of-list
                    // notice; other failure codes change nothing beyond the resets above.
                    if (mode == MODE_LOAD_MORE) {
                        footerProgressBar.setVisibility(View.GONE);
                        footerNoticeText.setText(">_< 真的没有啦");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                switch (mode) {
                    // A failed refresh shows the empty view, and its retry button reloads page 1.
                    case MODE_REFRESH:
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    case MODE_LOAD_MORE:
                        // The page number is moved back to one before the failed page. For
                        // example, page 2 was shown, load-more set pageIndex to 3, the request
                        // failed, pageIndex returns to 2, and the next load-more asks for page 3
                        // again.
                        pageIndex = index - 1;
                        showLongToast("加载失败");
                        break;
                    default:
                        break;
                }
                // A failed load-more shows two toasts: "加载失败" and then the shared network error
                // message.
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                Logger.error(logTag, ErrorUtils.getMessage(volleyError));
                showLongToast(getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(this).add(postRequest);
    }

    /**
     * 0 shows the no-content look with the image and retry button hidden; 1 restores the image,
     * the retry button and the network-error text; other values do nothing.
     */
    private void showEmptyState(int status) {
        switch (status) {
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
            default:
                break;
        }
    }
}
