/*
 * Shows the current user's purchase records in one swipe-refresh list with two tabs. Each tab has
 * its own adapter and list, and each is fetched page by page from a signed POST endpoint. Tab
 * clicks, pull-to-refresh and reaching the list's end all call loadBoughtBooks or
 * loadPurchasedChapters with a mode and a page. Each reply is dropped if its tab is not checked;
 * otherwise it replaces or appends that tab's list, stores the page and updates the shared footer.
 * Both tabs share the page and loading fields, so a load-more continues the checked tab from the
 * last stored page.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import adapter.BuyBookAdapter;
import adapter.PurchasedChapterAdapter;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;
import util.LoginManager;
import util.ResponseFormatter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.bsread.bean.personal.PurchasedBook;
import com.ralbelio.bsread.bean.personal.PurchasedChapter;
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

/**
 * Handles only the back button through its own onClick; every other listener is an anonymous class
 * set up in initWidgets.
 */
public class PersonalBuyBookRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A refresh asks for page 1 and replaces the tab's list with the reply, keeping the old list
     * when the reply is empty.
     */
    public static final int MODE_REFRESH = 0;
    /**
     * A load-more asks for the page after the stored one and appends the reply to the tab's list.
     */
    public static final int MODE_LOAD_MORE = 1;

    private ImageView backButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView recordListView;
    /**
     * One footer row serves both adapters. It shows a progress bar during a load-more, or an
     * end-of-list notice.
     */
    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNotice;
    /**
     * Shown over the list when a refresh finds nothing or a load fails; showEmptyState picks which
     * of its two looks it takes.
     */
    private View emptyView;
    private Button toChargeButton;

    private RadioGroup radioGroup;
    private RadioButton firstTab, secondTab;

    private ImageView searchButton;

    /**
     * The first tab's adapter. Refresh replies swap in a new list object, which is handed over
     * through setDataList.
     */
    private BuyBookAdapter bookAdapter;
    private PurchasedChapterAdapter chapterAdapter;
    /**
     * The field can be replaced by a refresh reply's list, so later appends and item clicks must
     * read the field, not an older reference.
     */
    private List<PurchasedBook> bookList;
    private List<PurchasedChapter> chapterList;

    /**
     * One-based page number of the active tab. It is reset to 1 on every refresh, and a load-more
     * asks for the next page and moves to it once that page's reply arrives.
     */
    private int page = 1;
    /**
     * Guards against overlapping requests. The error callbacks and the checked tab's reply clear it.
     */
    private boolean loading = false;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Answers false to the base class's login check. The loaders still send uid and token, and
        // they pass a 1006 reply code to LoginManager.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_buybook);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        firstTab = (RadioButton) findViewById(R.id.male_rb);
        secondTab = (RadioButton) findViewById(R.id.famale_rb);
        searchButton = (ImageView) findViewById(R.id.navigation_search);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recordListView = (LoadMoreListView) findViewById(R.id.LMll_buyBookRecord);
        emptyView = findViewById(R.id.empty_view);
        toChargeButton = (Button) emptyView.findViewById(R.id.toCharge_btn);
        // The footer is inflated only once, so a repeated bindViews keeps the row that is already
        // attached as a footer.
        if (footerView == null) {
            // Inflated without a parent because it is attached later with addFooterView.
            footerView = LayoutInflater.from(this).inflate(R.layout.view_list_footer, null);
            footerProgressBar = (MaterialProgressBar) footerView.findViewById(R.id.footer_progressBar);
            footerNotice = (TextView) footerView.findViewById(R.id.footer_notice);
        }
        // nightMaskView is a field of the base class; it is not declared here.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);

        bookList = new ArrayList<>();
        chapterList = new ArrayList<>();
        bookAdapter = new BuyBookAdapter(this, bookList);
        chapterAdapter = new PurchasedChapterAdapter(this, chapterList);
        // add the footer once, hidden until needed
        if (recordListView.getFooterViewsCount() == 0) {
            recordListView.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        // The first tab's adapter is attached by default, matching the first request started in
        // initListeners.
        recordListView.setAdapter(bookAdapter);
    }

    @Override
    protected void initWidgets() {
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads even while a request is in flight; the reply of a tab no longer checked is
                // dropped. The tab's own adapter is attached at once, so clicks read its list.
                recordListView.setAdapter(bookAdapter);
                // Setting the flag makes scroll-end and pull-to-refresh events ignore themselves
                // until a reply or error clears it.
                loading = true;
                page = 1;
                loadBoughtBooks(MODE_REFRESH, page);
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordListView.setAdapter(chapterAdapter);
                loading = true;
                page = 1;
                loadPurchasedChapters(MODE_REFRESH, page);
            }
        });

        backButton.setOnClickListener(this);
        recordListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Worked example: after a refresh has stored page 1, reaching the end requests
                // page 2. The page field becomes 2 only when a successful reply arrives, so after
                // a network error the next attempt asks for page 2 again.
                if (!loading) {
                    footerView.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.VISIBLE);
                    footerNotice.setText("\u6b63\u5728\u52a0\u8f7d...");
                    loading = true;
                    // The checked tab, not the attached adapter, decides which endpoint the next
                    // page comes from.
                    if(firstTab.isChecked()){
                        loadBoughtBooks(MODE_LOAD_MORE, page + 1);
                    }else{
                        loadPurchasedChapters(MODE_LOAD_MORE, page + 1);
                    }
                }
            }
        });
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(firstTab.isChecked()){
                    // the footer row sits right after the last item
                    if(position != bookList.size()) {
                        PurchasedBook book = (PurchasedBook) bookAdapter.getDataList().get(position);
                        // Both branches open the same detail screen with the record's bid, title
                        // and image URL. Only the feat extra tells the two tabs apart.
                        Intent intent = new Intent(context, BookDetailActivity.class);
                        intent.putExtra("bid", book.getBid());
                        intent.putExtra("title", book.getTitle());
                        intent.putExtra("img_url", book.getImgUrl());
                        intent.putExtra("feat","36");
                        startActivity(intent);
                    }
                }else{
                    // the footer row sits right after the last item
                    if(position != chapterList.size()) {
                        PurchasedChapter chapter = (PurchasedChapter) chapterAdapter.getDataList().get(position);
                        Intent intent = new Intent(context, BookDetailActivity.class);
                        intent.putExtra("bid", chapter.getBid());
                        intent.putExtra("title",chapter.getTitle());
                        intent.putExtra("img_url", chapter.getImgUrl());
                        intent.putExtra("feat","41");
                        startActivity(intent);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running starts nothing new, and the spinner is left to
                // that request's callback.
                if (!loading) {
                    loading = true;
                    page = 1;
                    if(firstTab.isChecked()){
                        loadBoughtBooks(MODE_REFRESH, page);
                    }else{
                        loadPurchasedChapters(MODE_REFRESH,page);
                    }
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Posting defers the work until the layout is attached, so setRefreshing(true) can show
        // the spinner on first display.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loading = true;
                loadBoughtBooks(MODE_REFRESH, 1);
            }
        });

        // This request starts at the same time as the posted one above. Only the checked tab's
        // response is used, so the first tab's adapter stays on the shared list view.
        loadPurchasedChapters(MODE_REFRESH, 1);
    }

    /**
     * Sets up the title bar: hides search and labels the two tabs.
     */
    private void initTitleBar() {
        // INVISIBLE keeps the search icon's space in the title bar, unlike GONE.
        searchButton.setVisibility(View.INVISIBLE);
        firstTab.setText("\u7ae0\u8282");
        secondTab.setText("\u5168\u672c");
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so the switch has a single case.
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
        }
    }

    /**
     * Loads a page of the purchase records shown under the second tab.
     *
     * @param mode MODE_REFRESH or MODE_LOAD_MORE
     */
    private void loadPurchasedChapters(final int mode, int page) {
        // A fresh nonce per request is sent as verify, and its signature from SignUtil is sent as
        // key.
        String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);

        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("verify", nonce);
        // The uid and token parameters are filled from the application's user id and token.
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        // One-based page number; callers pass 1 for a refresh and page + 1 for a load-more.
        params.put("p", String.valueOf(page));
        PostRequest request = new PostRequest(Request.Method.POST,
                "https://api.bookstore.example/p/member_purchase_book_record.php",    //PHP
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply for the tab that is no longer checked is dropped.
                        if (firstTab.isChecked()) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // The flag is cleared before parsing, so every reply outcome, including a
                        // login redirect, allows the next request.
                        loading = false;
                        // Resets the empty view to its network-hint look first; only the
                        // empty-result branches below switch it to look 0.
                        showEmptyState(1);
                        Logger.error(logTag, ResponseFormatter.format(response));
                        ApiResponse api = new ApiResponse(response);

                        if (api.isSuccess()) {
                            emptyView.setVisibility(View.GONE);
                            List<PurchasedChapter> chapterList = PurchasedChapter.parseList(api.getData());
                            // Stored only on success, from the page this request asked for.
                            PersonalBuyBookRecordActivity.this.page = page;
                            switch (mode) {
                                case MODE_REFRESH:
                                    // The old list object is cleared before the field takes the
                                    // parsed one. With zero items the field keeps its old entries,
                                    // and the empty view covers the list.
                                    if (chapterList.size() != 0) {
                                        PersonalBuyBookRecordActivity.this.chapterList.clear();
                                        PersonalBuyBookRecordActivity.this.chapterList = chapterList;
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        showEmptyState(0);
                                    }
                                    // A page of fewer than 30 records is taken as the last one.
                                    // For example, 12 records show the end notice, while exactly
                                    // 30 hide the footer so that reaching the end asks for page 2.
                                    if (chapterList.size() < 30) {
                                        footerProgressBar.setVisibility(View.GONE);
                                        footerNotice.setText("^_^ \u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5566");
                                        footerView.setVisibility(View.VISIBLE);
                                    } else {
                                        footerView.setVisibility(View.GONE);
                                    }
                                    // The adapter is handed the field's current list and attached
                                    // again, so the list view shows chapters even if the other
                                    // adapter was attached before.
                                    chapterAdapter.setDataList(PersonalBuyBookRecordActivity.this.chapterList);
                                    recordListView.setAdapter(chapterAdapter);
                                    break;
                                case MODE_LOAD_MORE:
                                    // Non-empty pages are appended to the same list object the
                                    // adapter holds, then handed over again.
                                    if (chapterList.size() != 0) {
                                        PersonalBuyBookRecordActivity.this.chapterList.addAll(chapterList);
                                        if (chapterList.size() < 30) {
                                            footerProgressBar.setVisibility(View.GONE);
                                            footerNotice.setText("^_^ \u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5566");
                                            footerView.setVisibility(View.VISIBLE);
                                        } else {
                                            footerView.setVisibility(View.GONE);
                                        }
                                        chapterAdapter.setDataList(PersonalBuyBookRecordActivity.this.chapterList);
                                    } else {
                                        footerProgressBar.setVisibility(View.GONE);
                                        footerNotice.setText("^_^ \u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5566");
                                        footerView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }

                            //With error

                        } else if (api.getCode() == 9999) {
                            if (mode == MODE_REFRESH) {
                                emptyView.setVisibility(View.VISIBLE);
                                showEmptyState(0);
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                footerNotice.setText("^_^ \u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5566");
                                footerView.setVisibility(View.VISIBLE);
                            }

                        }else if (api.getCode() == 1006) {
                            // Reply code 1006 hands control to LoginManager; the list and footer
                            // are left as they are.
                            LoginManager.getInstance().login(PersonalBuyBookRecordActivity.this);
                        } else {
                            // Any other code shows the empty view, still in its network-hint look,
                            // and a load-failed toast.
                            Logger.debug(logTag, "\u5931\u8d25");
                            emptyView.setVisibility(View.VISIBLE);
                            showLongToast(getString(R.string.load_failed));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors clear the spinner and the flag but leave the footer and
                        // page untouched. A load-more footer therefore keeps its progress look
                        // until the next reply.
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                        Logger.error(logTag, ErrorUtils.getMessage(error));
                        showLongToast(getString(R.string.network_error));
                    }
                }
        );
        RequestManager.getInstance(context).add(request);
    }

    /**
     * Loads a page of the bought-book records shown under the first tab.
     *
     * @param mode MODE_REFRESH or MODE_LOAD_MORE
     */
    private void loadBoughtBooks(final int mode, int page) {
        String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);

        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("verify", nonce);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("p", String.valueOf(page));
        PostRequest request = new PostRequest(Request.Method.POST,
                "https://api.bookstore.example//p/member_buy_book.php",    //PHP
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Mirror of the chapter loader: a reply arriving after the user switched
                        // to the second tab is dropped untouched.
                        if (!firstTab.isChecked()) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                        // Resets the empty view to the network hint, as in the chapter loader.
                        showEmptyState(1);
                        Logger.error(logTag, ResponseFormatter.format(response));
                        ApiResponse api = new ApiResponse(response);

                        if (api.isSuccess()) {
                            emptyView.setVisibility(View.GONE);
                            List<PurchasedBook> bookList = PurchasedBook.parseList(api.getData());
                            // Updated only on success; a failed load-more keeps the old page, so
                            // it is retried.
                            PersonalBuyBookRecordActivity.this.page = page;
                            switch (mode) {
                                case MODE_REFRESH:
                                    // Refresh with records replaces the list field; with none, the
                                    // previous entries remain under the empty view.
                                    if (bookList.size() != 0) {
                                        PersonalBuyBookRecordActivity.this.bookList.clear();
                                        PersonalBuyBookRecordActivity.this.bookList = bookList;
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        showEmptyState(0);
                                    }
                                    // Same 30-record rule: a short page is treated as the last and
                                    // shows the end notice.
                                    if (bookList.size() < 30) {
                                        footerProgressBar.setVisibility(View.GONE);
                                        footerNotice.setText("^_^ \u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5566");
                                        footerView.setVisibility(View.VISIBLE);
                                    } else {
                                        footerView.setVisibility(View.GONE);
                                    }
                                    bookAdapter.setDataList(PersonalBuyBookRecordActivity.this.bookList);
                                    // Reattaching is needed because a tab click may have attached
                                    // the chapter adapter in the meantime.
                                    recordListView.setAdapter(bookAdapter);
                                    break;
                                case MODE_LOAD_MORE:
                                    if (bookList.size() != 0) {
                                        // Appends to the list object the adapter already holds
                                        // before handing it over again.
                                        PersonalBuyBookRecordActivity.this.bookList.addAll(bookList);
                                        if (bookList.size() < 30) {
                                            footerProgressBar.setVisibility(View.GONE);
                                            footerNotice.setText("^_^ \u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5566");
                                            footerView.setVisibility(View.VISIBLE);
                                        } else {
                                            footerView.setVisibility(View.GONE);
                                        }
                                        bookAdapter.setDataList(PersonalBuyBookRecordActivity.this.bookList);
                                    } else {
                                        footerProgressBar.setVisibility(View.GONE);
                                        footerNotice.setText("^_^ \u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5566");
                                        footerView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                            }

                            //With error

                        } else if (api.getCode() == 9999) {
                            if (mode == MODE_REFRESH) {
                                emptyView.setVisibility(View.VISIBLE);
                                showEmptyState(0);
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                footerNotice.setText("^_^ \u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5566");
                                footerView.setVisibility(View.VISIBLE);
                            }

                        } else if (api.getCode() == 1006) {
                            // Reply code 1006 hands control to LoginManager, as in the chapter
                            // loader.
                            LoginManager.getInstance().login(PersonalBuyBookRecordActivity.this);
                        } else {
                            Logger.debug(logTag, "\u5931\u8d25");
                            emptyView.setVisibility(View.VISIBLE);
                            showLongToast(getString(R.string.load_failed));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        // As for chapters, errors only clear the spinner and flag, then show a
                        // network-error toast.
                        loading = false;
                        Logger.error(logTag, ErrorUtils.getMessage(error));
                        showLongToast(getString(R.string.network_error));
                    }
                }
        );
        RequestManager.getInstance(this).add(request);
    }

    /**
     * ctype = 0: nothing bought yet, show the image and the book city button;
     * ctype = 1: hide them and show the network hint.
     *
     * @param ctype
     */
    private void showEmptyState(int ctype) {
        switch (ctype) {
            case 0:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.toBookCity_btn).setVisibility(View.VISIBLE);
                // A new listener replaces the previous one each time look 0 is applied. It returns
                // RESULT_OK to the caller and closes this screen.
                emptyView.findViewById(R.id.toBookCity_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                ((TextView) emptyView.findViewById(R.id.hint_text)).setText("\u6682\u65e0\u8d2d\u4e70\u7684\u4e66\u7c4d");
                break;

            case 1:
                // INVISIBLE rather than GONE keeps the image's and button's space, so the hint
                // text does not move between the two looks.
                emptyView.findViewById(R.id.empty_image).setVisibility(View.INVISIBLE);
                emptyView.findViewById(R.id.toBookCity_btn).setVisibility(View.INVISIBLE);
                ((TextView) emptyView.findViewById(R.id.hint_text)).setText("\u7f51\u7edc\u8c8c\u4f3c\u4e0d\u7ed9\u529b");
                break;
        }
    }
}
