/*
 * Shows the signed-in user's reading history as a paged list and lets the user clear it. Startup,
 * retry and swipe-to-refresh call loadHistory in refresh mode for page 1, and scrolling to the
 * list end calls it in load-more mode for the next page. Each call posts a signed request, and its
 * callback either replaces or extends the shared books list before handing that list to the
 * adapter. The loading flag and pageIndex are shared by the swipe and load-more listeners and both
 * callbacks. clearHistory empties the list and the count locally only after the server reports
 * success.
 */
package com.ralbelio.bsread.activity.personal;

import android.app.Dialog;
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

import adapter.StillAdapter;

import api.ApiResponse;

import security.SignUtil;

import util.LoginManager;
import util.NonceGenerator;
import util.ResponseFormatter;

import toast.ToastUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.bsread.bean.personal.FootPrintBook;
import com.ralbelio.jframework.widget.LoadMoreListView;
import com.ralbelio.jframework.widget.progressbar.MaterialProgressBar;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import dialog.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonalFootPrintActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private TextView title;
    private ImageView more;
    private TextView checkAll;
    private TextView readNum;
    private LoadMoreListView loadMoreLV_myRead;
    private StillAdapter adapter;
    private List<FootPrintBook> books;
    private View emptyView;
    private Button retry;
    private View footerView;
    private MaterialProgressBar footerProgressBar;
    private TextView footerNotice;
    private ImageView back;
    /**
     * Page number sent as the "day" parameter. It starts at 1, a swipe refresh resets it to 1,
     * each load-more raises it by one, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Keeps a second swipe refresh or load-more from starting while one request is in flight; both
     * request callbacks set it back to false.
     */
    private boolean loading = false;
    /**
     * Chooses how a page of results is merged: refresh replaces the list and updates the count,
     * load-more appends to it.
     */
    public static final int MODE_REFRESH = 0;
    public static final int MODE_LOAD_MORE = 1;
    /**
     * Raw "book_count" text from the last successful response; it may be empty or the literal text
     * "null".
     */
    private String bookCount = "";

    /**
     * Built once in initData and shown again each time the user asks to clear; its cancel and
     * confirm buttons are routed through onClick.
     */
    private Dialog confirmDialog;
    private TextView dialog_title;
    private Button dialog_cancel;
    private Button dialog_confirm;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_footprint);
    }

    @Override
    protected void bindViews() {
        back = (ImageView) findViewById(R.id.navigation_back);
        title = (TextView) findViewById(R.id.navigation_title);
        more = (ImageView) findViewById(R.id.navigation_more);
        checkAll = (TextView) findViewById(R.id.navigation_checkAll);
        readNum = (TextView) findViewById(R.id.tv_readNum);
        loadMoreLV_myRead = (LoadMoreListView) findViewById(R.id.loadMoreLV_myRead);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        emptyView = findViewById(R.id.empty_view);
        retry = (Button) emptyView.findViewById(R.id.retry);

        // Inflates the footer only once, so calling bindViews again reuses the same footer instead
        // of creating another.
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

        // Reuses a confirm-dialog layout and changes only its title, so the buttons keep their
        // cancel and confirm ids, which onClick switches on.
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_login_out_confirm, null);
        dialog_title = (TextView) layout.findViewById(R.id.title_text);
        dialog_cancel = (Button) layout.findViewById(R.id.cancel);
        dialog_confirm = (Button) layout.findViewById(R.id.confirm);
        confirmDialog = DialogFactory.create(this, layout, DialogFactory.DialogPosition.CENTER);
        dialog_title.setText("确定要删除吗？");

        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.theme_color_dark);
        // The adapter is given this list first; a refresh later swaps the field for a new list and
        // passes it on through setItems.
        books = new ArrayList<>();

        adapter = new StillAdapter(this, books);
        // Adds the footer only when none is attached, and hides it until a load-more makes it
        // visible. The footer is added before setAdapter, which older ListView versions require.
        if (loadMoreLV_myRead.getFooterViewsCount() == 0) {
            loadMoreLV_myRead.addFooterView(footerView);
            footerView.setVisibility(View.GONE);
        }
        loadMoreLV_myRead.setAdapter(adapter);
    }

    @Override
    protected void initWidgets() {
        back.setOnClickListener(this);
        checkAll.setOnClickListener(this);
        dialog_cancel.setOnClickListener(this);
        dialog_confirm.setOnClickListener(this);

        loadMoreLV_myRead.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageIndex moves forward before the request is sent, and the error path moves it
                // back.
                if (!loading) {
                    footerView.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.VISIBLE);
                    footerNotice.setText("正在加载…");
                    loading = true;
                    pageIndex = pageIndex + 1;
                    loadHistory(MODE_LOAD_MORE, pageIndex);
                }
            }
        });
        loadMoreLV_myRead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits right after the last item, so a position equal to books.size()
                // is the footer. With 10 books, position 10 is the footer tap and is skipped.
                if (position != books.size()) {
                    // Reads from the adapter's own item list, the list the tapped row was drawn
                    // from.
                    FootPrintBook book = (FootPrintBook) adapter.getItems().get(position);
                    Intent intent = new Intent(PersonalFootPrintActivity.this.activity, BookDetailActivity.class);
                    intent.putExtra("bid", book.getBid());
                    intent.putExtra("title", book.getTitle());
                    intent.putExtra("img_url", book.getImgUrl());
                    // The "feat" value is passed on unchanged.
                    intent.putExtra("feat", "28");
                    startActivity(intent);
                }
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the layout's message queue so the spinner is turned on after the
                // current UI work, then the first page is reloaded.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loadHistory(MODE_REFRESH, 1);
                    }
                });
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull made while a request is still running is ignored, and the spinner keeps
                // the state the running request will clear.
                if (!loading) {
                    loading = true;
                    pageIndex = 1;
                    loadHistory(MODE_REFRESH, pageIndex);
                }
            }
        });
    }


    @Override
    protected void initListeners() {
        // Initial load when the screen opens. It shows the spinner and asks for page 1 the same
        // way the retry button does.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadHistory(MODE_REFRESH, 1);
            }
        });
    }

    private void initTitleBar() {
        title.setText("我的足迹");
        more.setVisibility(View.GONE);
        checkAll.setText("清除记录");
        checkAll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                this.finish();
                break;
            case R.id.navigation_checkAll:


                // The dialog is offered only when the list has items; an empty or missing list
                // gives a toast instead.
                if (books == null || books.size() == 0) {
                    ToastUtil.show(MyApplication.getInstance(), "没有要清除的历史记录");
                } else {
                    confirmDialog.show();
                }
                break;
            case R.id.cancel:
                confirmDialog.dismiss();
                break;
            case R.id.confirm:
                // The dialog is closed before the request is sent, so it is gone whether or not
                // the clear succeeds.
                confirmDialog.dismiss();
                clearHistory();
                break;
        }
    }

    private void clearHistory() {
        // Every request signs a fresh nonce: the nonce is sent as "verify" and its signature as
        // "key", along with the app's uid and token.
        String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("verify", nonce);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());

        PostRequest request = new PostRequest(Request.Method.POST, "https://api.example/p/member_clear_history.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse(response);
                // The local list and count are cleared only when the call succeeds and data.result
                // is exactly "ok"; any other reply, or a network error, leaves the screen
                // unchanged.
                if (apiResponse.isSuccess() && apiResponse.getData().optString("result").equals("ok")) {
                    readNum.setText("0");
                    books.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        RequestManager.getInstance(this).add(request);
    }

    /**
     * The pageIndex parameter shadows the field, so both callbacks see the page this call asked
     * for even if the field changes in the meantime.
     */
    private void loadHistory(final int mode, final int pageIndex) {
        String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("verify", nonce);
        params.put("uid", MyApplication.getInstance().getUid());
        params.put("token", MyApplication.getInstance().getToken());
        params.put("day", String.valueOf(pageIndex));
        // Logs the parameter names only, not their values.
        Logger.debug(logTag, "http请求地址:https://api.example/p/member_recent_history.php\nhttp请求数据:" + params.keySet().toString());
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.example/p/member_recent_history.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every server reply first stops the spinner, clears the loading flag and gives
                // the empty view its network-error look; the branches below decide whether that
                // view is shown.
                refreshLayout.setRefreshing(false);
                loading = false;
                showEmptyState(1);
                Logger.error(logTag, response);
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    Logger.debug(logTag, ResponseFormatter.format(response));

                    emptyView.setVisibility(View.GONE);
                    bookCount = apiResponse.getData().optString("book_count");
                    // Local list that shadows the field. book_list is an array of arrays, and each
                    // inner array is parsed and flattened in order: [[a,b],[c]] gives three books.
                    List<FootPrintBook> books = new ArrayList<FootPrintBook>();
                    try {
                        JSONArray bookList = apiResponse.getData().getJSONArray("book_list");
                        for (int i = 0; i < bookList.length(); i++) {
                            JSONArray jsonArray = bookList.getJSONArray(i);
                            books.addAll(FootPrintBook.parse(jsonArray));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    switch (mode) {
                        case MODE_REFRESH:
                            // An empty refresh shows the no-content view and empties the field's
                            // list.
                            if (books.size() == 0) {
                                PersonalFootPrintActivity.this.books.clear();
                                emptyView.setVisibility(View.VISIBLE);
                                showEmptyState(0);
                            } else {
                                // Replaces the field's list outright; the adapter gets the new
                                // list through setItems at the end of this branch.
                                PersonalFootPrintActivity.this.books = books;
                            }
                            // An empty or "null" count shows 0; any other text is shown as it
                            // came.
                            if (TextUtils.isEmpty(bookCount) || bookCount.equals("null")) {
                                readNum.setText("0");
                            }else{
                                readNum.setText(bookCount);
                            }
                            // Hides the footer so an end notice left from an earlier load-more
                            // does not remain after a refresh.
                            footerView.setVisibility(View.GONE);
                            break;
                        case MODE_LOAD_MORE:
                            // An empty page is treated as the end of the list: the footer, already
                            // shown by onLoadMore, drops its spinner and shows the end notice.
                            // pageIndex stays at the empty page.
                            if (books.size() == 0) {
                                footerProgressBar.setVisibility(View.GONE);
                                footerNotice.setText("^_^ 已经加载完啦");
                            } else {
                                PersonalFootPrintActivity.this.books.addAll(books);
                            }
                            break;
                    }
                    // Runs for both modes, so the adapter always ends up holding the field's
                    // current list.
                    adapter.setItems(PersonalFootPrintActivity.this.books);
                } else if (apiResponse.getCode() == 9999) {//没有更多了
                    footerView.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.GONE);
                    footerNotice.setText("^_^ 已经加载完啦");
                } else if (apiResponse.getCode() == 1005) {
                    switch (mode) {
                        case MODE_REFRESH:
                            readNum.setText("0");
                            // The local list is out of scope here, so this clears the field's
                            // list, which the adapter holds.
                            books.clear();
                            adapter.notifyDataSetChanged();
                            break;
                        case MODE_LOAD_MORE:
                            footerView.setVisibility(View.VISIBLE);
                            footerProgressBar.setVisibility(View.GONE);
                            footerNotice.setText("^_^ 已经加载完啦");
                            break;
                    }
                } else if (apiResponse.getCode() == 1006) {
                    // The session-expired case is handed to LoginManager with this activity.
                    LoginManager.getInstance().handleSessionExpired(PersonalFootPrintActivity.this);
                } else {
                    Logger.warn(logTag, "失败");
                    // Any other code shows the empty view, already set to the retry look above,
                    // and a failure toast.
                    emptyView.setVisibility(View.VISIBLE);
                    showLongToast(getString(R.string.load_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                switch (mode) {
                    case MODE_REFRESH:
                        // On a failed refresh the current list stays and the empty view with its
                        // retry button is shown over it.
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    case MODE_LOAD_MORE:
                        // The next load-more asks for the failed page again.
                        PersonalFootPrintActivity.this.pageIndex = pageIndex - 1;
                        showLongToast("加载失败");
                        break;
                }
                refreshLayout.setRefreshing(false);
                loading = false;
                Logger.error(logTag, ErrorUtils.getMessage(volleyError));
                // Shown in both modes, so a failed load-more shows this toast after the one above.
                showLongToast(getString(R.string.network_error));
            }
        });
        RequestManager.getInstance(this).add(request);
    }

    /**
     * 0 无内容状态 1 网络异常状态（可重试）
     *
     * @param type 状态类型
     */
    private void showEmptyState(int type) {
        // Type 0 hides the image and the retry button so the no-content state cannot be retried;
        // type 1 shows both. Any other value changes nothing.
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
