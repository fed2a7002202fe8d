/*
 * Shows a list of subjects fetched from the book-list endpoint with type "zt", and opens
 * BookSubjectContentActivity for the tapped subject. bindViews looks up the views that initData,
 * initWidgets and initListeners then use, so it must run before them. initListeners posts the
 * first load onto the refresh layout's queue, and the retry button repeats that same posted load.
 * loadBookList sends a signed POST, and its callbacks set the spinner, the empty view and the
 * subjects list that both the adapter and the item click listener read.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.SubjectAdapter;

import ce.SubjectItem;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSubjectActivity extends BaseActivity implements View.OnClickListener{
    private ListView bookListView;
    /**
     * Replaced as a whole by each successful parse rather than filled in; it starts as the empty
     * list the adapter was built with, so before the first load there are no rows to index.
     */
    private List<SubjectItem> subjects;
    private SubjectAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * One placeholder serves both the no-content and network-error states: showEmptyState swaps
     * its image, retry button and text, while callers set its visibility separately.
     */
    private View emptyView;
    private Button retryButton;

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_common_refresh_book_list);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        bookListView = (ListView) findViewById(R.id.lv_book);
        emptyView = findViewById(R.id.empty_view);
        // The retry button is looked up inside the empty view, so emptyView must be found first;
        // if the layout lacked the empty view, this call would throw a NullPointerException.
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        nightMaskView=findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();

        // The field and the adapter start out sharing this list; loadBookList later reassigns both
        // to the same parsed list.
        subjects = new ArrayList<SubjectItem>();
        adapter = new SubjectAdapter(this, subjects);
        bookListView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // 点击列表中的项
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookSubjectActivity.this, BookSubjectContentActivity.class);
                // position indexes the subjects field. Each successful load replaces that field with
                // the same list given to adapter.setItems, so positions match the rows shown.
                intent.putExtra("id", subjects.get(position).getId());
                intent.putExtra("type", "zt");
                startActivity(intent);
            }
        });
     }

    @Override
    protected void initListeners() {
        // Posting defers setRefreshing(true) until the layout has been attached and laid out,
        // where calling it directly may not show the spinner.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadBookList();
            }
        });
        // 不允许下滑刷新
        refreshLayout.setEnabled(false);
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        titleView.setText("专题");
        moreButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载书籍列表
     */
    private void loadBookList() {
        // A new nonce is made on every request, including each retry, and the key is SignUtil's
        // signature of that same string, so the two are sent as a pair.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", key);
        params.put("type", "zt");

        Logger.info(logTag, "http请求地址:" + "https://api.books.example/booklist.php\n" +
                        "http请求数据:" + params.toString()
        );
        PostRequest request=new PostRequest(Request.Method.POST, "https://api.books.example/booklist.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner stops on every response that reaches this listener, whether or not
                // it reports success.
                refreshLayout.setRefreshing(false);
                // Resets the empty view to its network-error look first; the branches below then
                // hide it, switch it to no-content, or, for a response that is neither success nor
                // empty, leave it as it was.
                showEmptyState(1);
                ApiResponse rsp = new ApiResponse(response);
                if (rsp.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    JSONObject body = rsp.getData();
                    try {
                        // A JSONException from a missing or non-array "result" skips both branches
                        // below, so the old list stays shown and the empty view stays hidden.
                        ArrayList<SubjectItem> subjects = SubjectItem.parseList(body.getJSONArray("result"));
                        if (subjects != null) {
                            // Qualified because the local variable of the same name shadows the
                            // field.
                            BookSubjectActivity.this.subjects = subjects;
                            adapter.setItems(subjects);
                        } else {
                            // parseList returned null: show the no-content text with both the
                            // image and the retry button hidden.
                            showEmptyState(0);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (rsp.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the empty view becomes visible in whatever look
                // showEmptyState last gave it.
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }
        });
        // The request is queued and this method returns before either callback runs.
        RequestManager.getInstance(this).add(request);


    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                onBackPressed();
                break;
            case R.id.retry:
                // Uses the same posted start as initListeners, so a retry shows the spinner and
                // sends a newly signed request.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loadBookList();

                    }
                });

                break;
        }
    }

    /**
     * 显示空提示状态
     *
     * @param which 0 为暂无内容，1 为网络错误
     */
    private void showEmptyState(int which) {
        // Any value other than 0 or 1 leaves the empty view unchanged.
        switch (which) {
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
