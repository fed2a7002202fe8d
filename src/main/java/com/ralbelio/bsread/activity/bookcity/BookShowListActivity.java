/*
 * Shows a paged list of books for a type and keyword taken from the starting Intent, with the
 * keyword as the title, swipe-to-refresh, load-more at the list end and a retry button on the
 * empty view. loadBooks posts the signed request for one page, and its callbacks update the shared
 * books list, page counter, loading flag, footer and empty view. A refresh page of fewer than 30
 * books is taken as the whole list. The footer is then removed, and because onLoadMore requires a
 * footer, load-more stays off until the next loadBooks call adds it back. bindViews has to run
 * before the other setup hooks, which use the views it finds.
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

public class BookShowListActivity extends BaseActivity implements View.OnClickListener {



    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    /**
     * loadType values for loadBooks: a refresh replaces the list and decides whether the footer
     * stays, and a load-more appends.
     */
    public static final int TYPE_REFRESH = 0;
    public static final int TYPE_LOAD_MORE = 1;
    private ImageView backButton;
    private TextView  titleView;
    private ImageView moreButton;
    private LoadMoreListView listView;
    private List<HotBook> books;
    private BookShowAdapter adapter;
    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNotice;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private Button retryButton;
    /**
     * Read from the "type" and "kw" extras and sent with every request. keyword is also shown as
     * the title.
     */
    private String type,keyword;
    private String TAG = "BookShowListActivity";
    /**
     * Page last requested, counting from 1. It is bumped before each load-more, put back when that
     * load-more fails, and reset to 1 by a swipe refresh.
     */
    private int page = 1;
    /**
     * Guards against a refresh and a load-more running at once. The response paths clear it; after a
     * short first page the missing footer keeps load-more off.
     */
    private boolean loading = false;
    /**
     * Replaced by the "feat" extra in initData and passed to the detail screen as it is, null
     * included.
     */
    private String feat = "";

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_book_showlist);
    }

    @Override
    protected void bindViews() {
        backButton =  (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView)findViewById(R.id.navigation_title);
        moreButton = (ImageView)findViewById(R.id.navigation_more);
        listView = (LoadMoreListView)findViewById(R.id.LMll_bookShowList);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        // Inflated only once, so footerProgressBar and footerNotice keep pointing into the footer
        // that is added to and removed from the list.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer, null);
            footerProgressBar = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNotice = (TextView) footerView.findViewById(R.id.footer_notice);
        }
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // Without an Intent the fields keep their initial values and setup carries on.
        if (getIntent()!= null)
        {
            type = getIntent().getStringExtra("type");
            keyword = getIntent().getStringExtra("kw");
            feat = getIntent().getStringExtra("feat");
        }

        initTitleBar();
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        books = new ArrayList<>();
        adapter = new BookShowAdapter(this,books);

        // The footer is added only if the list has none, and starts hidden.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        // Posts a page-1 refresh with the spinner shown. This handler does not touch loading or
        // page.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loadBooks(TYPE_REFRESH,1);
                    }
                });

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the position after the last book is the footer view
                if (position != books.size()) {
                    HotBook book = adapter.getData().get(position);
                    Intent intent = new Intent(BookShowListActivity.this,BookDetailActivity.class);
                    intent.putExtra("bid",book.getBid());
                    intent.putExtra("title",book.getTitle());
                    intent.putExtra("img_url",book.getImageUrl());
                    // Unlike the recommend screen, feat is put on the Intent even when it is null
                    // or empty.
                    intent.putExtra("feat",feat);
                    startActivity(intent);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during an in-flight request sends nothing. The spinner stops when that
                // request's callback clears it.
                if (!loading)
                {
                    loading = true;
                    page = 1;
                    loadBooks(TYPE_REFRESH,page);
                }
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Needs both no request in flight and a footer on the list, so removing the footer
                // after a short first page is what stops further pages. The page is bumped before
                // sending (1 to 2), and a failure puts it back.
                if (!loading && listView.getFooterViewsCount() != 0)
                {
                    loading = true;
                    footerView.setVisibility(View.VISIBLE);
                    page++;
                    loadBooks(TYPE_LOAD_MORE, page);
                }

            }
        });

    }

    @Override
    protected void initListeners() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadBooks(TYPE_REFRESH, 1);
            }
        });
    }
    /**
     * INVISIBLE hides the more button but keeps its space in the title bar.
     */
    private void initTitleBar() {
        titleView.setText(keyword);
        moreButton.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId())
        {
            case R.id.navigation_back:
                onBackPressed();
                break;
        }
    }

    private void loadBooks(final int loadType, final int page) {


        // The signature in "key" is computed from the same nonce that goes out as "verify".
        String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);

        Map<String,String> params = new HashMap<>();

        params.put("key",key);
        params.put("sex_channel",NonceGenerator.getSexChannel());
        params.put("verify",nonce);
        params.put("type",type);
        params.put("kw",keyword);
        params.put("p",String.valueOf(page));
        // Re-adds the footer that a short refresh removed, hidden. If this load returns a full
        // page, scrolling to the end can load more again.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        PostRequest loadBooksRequest = new PostRequest(Request.Method.POST, "https://api.reader.example/tag.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so even a reply that fails to parse lets the next
                // refresh or load-more start.
                refreshLayout.setRefreshing(false);
                loading = false;
                // Puts the empty view back to its network-failure look, which the empty-refresh
                // branch then overrides.
                showEmptyState(1);
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess())
                {
                    emptyView.setVisibility(View.GONE);
                    JSONObject data = apiResponse.getData();
                    try {
                        // data must hold a "book_list" array. If it does not, the JSONException is
                        // only printed and the list and adapter stay unchanged.
                        JSONArray bookArray = data.getJSONArray("book_list");
                        List<HotBook> pageBooks = HotBook.parseList(bookArray);
                        switch (loadType) {
                            case TYPE_REFRESH:
                                // A non-empty refresh swaps in the new list object. An empty one
                                // clears the old list in place, so no stale rows sit behind the
                                // no-content view.
                                if (pageBooks.size() != 0) {
                                    books = pageBooks;
                                } else {
                                    books.clear();
                                    emptyView.setVisibility(View.VISIBLE);
                                    showEmptyState(0);
                                }
                                // a short first page is the whole list: drop the footer, which blocks load-more
                                if (pageBooks.size() < 30) {
                                    // For example, a first page of 12 books (or none) removes the
                                    // footer, while a page of exactly 30 keeps it and the next
                                    // scroll asks for page 2.
                                    if (listView.getFooterViewsCount() != 0)
                                    {
                                        listView.removeFooterView(footerView);
                                    }
                                }

                                // Where the footer stays, it is hidden until a load-more shows it.
                                footerView.setVisibility(View.GONE);

                                break;
                            case TYPE_LOAD_MORE:
                                // An empty load-more page switches the footer to the end-of-list
                                // notice. The footer stays attached and page is not rolled back,
                                // so a further scroll asks for the following page.
                                if (pageBooks.size() != 0) {
                                    books.addAll(pageBooks);
                                } else {
                                    footerProgressBar.setVisibility(View.GONE);
                                    footerNotice.setText(">_< 真的没有啦");
                                }
                                break;
                        }

                        // Runs for both load types so the adapter gets the current books
                        // reference, which a refresh may have replaced.
                        adapter.setData(books);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                else
                {
                    // 9999: no more data
                    if (apiResponse.getCode() == 9999) {
                        // A refresh given this code changes nothing beyond the resets at the top
                        // of onResponse.
                        if (loadType == TYPE_LOAD_MORE) {
                            footerProgressBar.setVisibility(View.GONE);
                            footerNotice.setText(">_< 真的没有啦");
                        }
                    } else if (loadType == TYPE_LOAD_MORE) {
                        // A failed load-more is asked for again by the next one.
                        BookShowListActivity.this.page = page - 1;
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A refresh failure shows the empty view in whichever look showEmptyState last
                // set. A load-more failure rolls page back and toasts. Both then clear the spinner
                // and guard and show a second, network-error toast.
                switch (loadType){
                    case TYPE_REFRESH:
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    case TYPE_LOAD_MORE:
                        BookShowListActivity.this.page = page - 1;
                        showLongToast("加载失败");
                        break;
                }
                refreshLayout.setRefreshing(false);
                loading = false;
                Logger.error(TAG, ErrorUtils.getMessage(error));
                showLongToast(getString(R.string.network_error));
            }
        });

        // Only queues the request. All state changes happen later in the two listeners.
        RequestManager.getInstance(this).add(loadBooksRequest);

    }

    /**
     * 显示空数据或者网络无效的空视图
     */
    private void showEmptyState(int emptyType) {
        // 0 gives the no-content look with image and retry hidden, and 1 gives the network-failure
        // look with both shown; other values change nothing. The empty view's own visibility is
        // left to the callers.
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
