/*
 * Shows a paged list of free books with pull-to-refresh, load-more on scroll and an empty view
 * with a retry button. Every load goes through requestBookList, which posts a signed request for
 * one page. In refresh mode it replaces the list from page 1, and in load-more mode it appends the
 * next page. The refresh, load-more and retry handlers share the page and loading fields: loading
 * keeps a second swipe or scroll from starting a request while one is pending, and page is moved
 * back when a load-more fails. One footer view shows load-more progress or the end-of-list
 * message.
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

import by.FreeBookAdapter;

import cc.FreeBookItem;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFreeActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MoreFreeActivity";

    /**
     * The mode tells requestBookList whether the result replaces the list (refresh) or is appended
     * to it (load more).
     */
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private LoadMoreListView bookListView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private Button retryButton;

    /**
     * Replaced by the parsed list on a non-empty refresh and appended to on load-more, then passed
     * to the adapter with setItems. Its size also marks the footer row for item clicks.
     */
    private List<FreeBookItem> freeBooks;
    private FreeBookAdapter bookAdapter;

    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNotice;

    /**
     * page is the last requested page and starts at 1; a failed load-more takes it back. loading
     * blocks a second refresh or load-more while one is in flight.
     */
    private int page = 1;
    private boolean loading = false;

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
        bookListView = (LoadMoreListView) findViewById(R.id.lv_moreFreeBook);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button)emptyView.findViewById(R.id.retry);
        // The null check keeps a single footer instance if bindViews runs again. Together with the
        // footer count check in initData, this stops the same footer from being added twice.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer, null);
            footerProgressBar = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNotice = (TextView) footerView.findViewById(R.id.footer_notice);
        }
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        freeBooks = new ArrayList<>();
        bookAdapter = new FreeBookAdapter(this, freeBooks);
        // The footer is attached before setAdapter and stays hidden until a load-more starts.
        if (bookListView.getFooterViewsCount() == 0) {
            bookListView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        bookListView.setAdapter(bookAdapter);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);

        bookListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is incremented before the request, so the next page is asked for. Failure
                // paths move it back, so a later scroll asks for the same page again. Example:
                // from page 1, scrolling to the end requests page 2, and a network error returns
                // page to 1.
                if (!loading) {
                    loading = true;
                    footerView.setVisibility(View.VISIBLE);
                    page++;
                    requestBookList(MODE_LOAD_MORE, page);
                }
            }
        });

        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the footer attached, a position equal to the number of books is the footer
                // row, not a book, so the tap is ignored.
                if (position != freeBooks.size()) {
                    FreeBookItem book = bookAdapter.getItems().get(position);
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", book.getId());
                    intent.putExtra("title", book.getTitle());
                    intent.putExtra("img_url", book.getImgUrl());
                    startActivity(intent);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe is ignored while a request is pending; otherwise the list restarts from
                // page 1.
                if (!loading) {
                    loading = true;
                    page = 1;
                    requestBookList(MODE_REFRESH, page);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to refreshLayout so setRefreshing takes effect once the layout has run.
                // Unlike the swipe handler, retry starts a request without checking loading.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loading = true;
                        page = 1;
                        requestBookList(MODE_REFRESH, 1);
                    }
                });
            }
        });

    }

    @Override
    protected void initListeners() {
        // The first load is posted the same way and asks for page 1, the value the page field
        // already holds from its initializer.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loading = true;
                requestBookList(MODE_REFRESH, 1);
            }
        });
    }

    private void initTitleBar(){
        titleView.setText("免费专区");
        moreButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.navigation_back:
                onBackPressed();
                break;
        }
    }

    /**
     * The page argument is sent as p. The page field is touched here only in failure paths, to
     * undo a load-more's step.
     */
    private void requestBookList(final int mode, int page) {
        Map<String, String> params = new HashMap<>();
        String verify = String.valueOf(NonceGenerator.generate());
        params.put("key", SignUtil.sign(verify));
        params.put("verify", verify);
        params.put("p", String.valueOf(page));
        Logger.info(TAG, "http请求地址:https://api.bookstore.example/free_book_list.php\nhttp请求数据:" + params.toString());
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.bookstore.example/free_book_list.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Logger.info(TAG, ResponseFormatter.format(response));
                        // Every response ends the spinner and clears loading, so the next refresh
                        // or load-more can start.
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        // Resets the empty view to its network-failure look first. Later branches
                        // only change its visibility, except an empty refresh, which switches it
                        // to the no-content look.
                        showEmptyState(1);
                        final ApiResponse apiResponse = new ApiResponse(response);
                        if (apiResponse.isSuccess()) {
                            emptyView.setVisibility(View.GONE);
                            JSONArray jsonArray = apiResponse.getDataArray();
                            try {
                                List<FreeBookItem> active = parseBooks(jsonArray);
                                switch (mode) {
                                    case MODE_REFRESH:
                                        // An empty refresh keeps the previous list in freeBooks
                                        // and shows the no-content empty view without a retry
                                        // button.
                                        if (active.size() != 0) {
                                            freeBooks = active;
                                        } else {
                                            emptyView.setVisibility(View.VISIBLE);
                                            showEmptyState(0);
                                        }
                                        // A refresh puts the footer back to its loading look and
                                        // hides it, clearing any earlier end-of-list message.
                                        footerProgressBar.setVisibility(View.VISIBLE);
                                        footerNotice.setText("正在加载...");
                                        footerView.setVisibility(View.GONE);
                                        break;
                                    case MODE_LOAD_MORE:
                                        // An empty load-more page swaps the footer to the
                                        // end-of-list message with the spinner hidden, and the
                                        // footer stays shown.
                                        if (active.size() != 0) {
                                            freeBooks.addAll(active);
                                        } else {
                                            footerProgressBar.setVisibility(View.GONE);
                                            footerNotice.setText(">_< 真的没有啦");
                                        }
                                        break;
                                }
                                bookAdapter.setItems(freeBooks);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // 9999: 没有更多数据
                            if (apiResponse.getCode() == 9999) {
                                // With code 9999, only a load-more changes anything: the footer
                                // shows the end-of-list message. page is not moved back in this
                                // case.
                                if (mode == MODE_LOAD_MORE) {
                                    footerProgressBar.setVisibility(View.GONE);
                                    footerNotice.setText(">_< 真的没有啦");
                                }
                            } else {
                                Logger.debug(TAG, "失败");
                                // Any other failing code undoes a load-more's page step, then
                                // shows the empty view in its network-failure look along with a
                                // toast.
                                if (mode == MODE_LOAD_MORE) {
                                    MoreFreeActivity.this.page--;
                                }
                                emptyView.setVisibility(View.VISIBLE);
                                showLongToast(getString(R.string.load_failed));
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A refresh failure shows the empty view with its retry button. A load-more
                // failure keeps the current list on screen and hides the footer.
                switch (mode) {
                    case MODE_REFRESH:
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    case MODE_LOAD_MORE:
                        // A load-more failure shows this toast, and the shared network-error toast
                        // follows below.
                        showLongToast("加载失败");
                        footerView.setVisibility(View.GONE);
                        MoreFreeActivity.this.page--;
                        break;
                }
                refreshLayout.setRefreshing(false);
                loading = false;

                Logger.error(TAG, ErrorUtils.getMessage(volleyError));
                showLongToast(getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(this).add(request);
    }

    /**
     * optString returns an empty string for a missing key, and an element that is not a JSON
     * object makes the cast fail. The seven keys go to the constructor in this order. Example: an
     * array of two objects yields two items in the same order.
     */
    private List<FreeBookItem> parseBooks(JSONArray jsonArray) throws JSONException {
        List<FreeBookItem> books = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = (JSONObject) jsonArray.get(i);

            FreeBookItem book = new FreeBookItem(object.optString("id"),
                    object.optString("title"),
                    object.optString("pic"),
                    object.optString("tag"),
                    object.optString("end"),
                    object.optString("daodu"),
                    object.optString("contact")
            );
            books.add(book);
        }
        return books;
    }

    /**
     * Type 0 is the no-content look, with the image and retry button hidden. Type 1 is the
     * network-failure look, with both shown. Any other type changes nothing.
     */
    private void showEmptyState(int type) {
        switch (type) {
            case 0:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
                emptyView.findViewById(R.id.retry).setVisibility(View.GONE);
                ((TextView)emptyView.findViewById(R.id.empty_text)).setText("暂无内容，试试其他类别吧");
                break;
            case 1:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView)emptyView.findViewById(R.id.empty_text)).setText("网络貌似不给力");
                break;
        }
    }
}
