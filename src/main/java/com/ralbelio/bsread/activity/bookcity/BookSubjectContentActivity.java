/*
 * Shows one subject's title, intro, cover image and book list, loaded by a signed POST that
 * carries the "type" and "id" extras given by the caller. initData reads those extras into fields,
 * and loadBookList puts them into its parameters unchanged. Tapping a book opens
 * BookDetailActivity with that book's id, title and image URL. The response callback drives the
 * spinner, the empty view, the header views and the adapter. The first load starts from
 * initListeners, and the retry button starts another.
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

import ca.BookItemAdapter;

import model.RecommendedBook;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;

import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSubjectContentActivity extends BaseActivity implements View.OnClickListener{
    private SwipeRefreshLayout refreshLayout;
    private TextView titleView,introView;
    private ImageView backButton,moreButton,coverView;
    private ListView bookListView;
    private View emptyView;
    private Button retryButton;
    private BookItemAdapter adapter;
    /**
     * Replaced only when a load returns at least one book; an empty or unparseable list keeps the
     * previous books.
     */
    private List<RecommendedBook> books;
    private String listType;//书单种类
    private String subjectId;//专题Id
    /**
     * Set from each successful response, even when the book list in it fails to parse, then
     * written to the title bar, intro text and cover image.
     */
    private String subjectTitle,subjectIntro,coverUrl;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_subject_content);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        emptyView = findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);

        bookListView = (ListView) findViewById(R.id.LL_bookList);
        introView = (TextView) findViewById(R.id.tv_SpecialContent);
        coverView = (ImageView) findViewById(R.id.iv_specialSubject);
        nightMaskView=findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // 从上一个页面接收过来的数据
        if (getIntent() != null) {
            listType = getIntent().getStringExtra("type");
            subjectId = getIntent().getStringExtra("id");
        }

        initTitleBar();
        // 刷新颜色
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);

        // 书籍列表初始化
        books = new ArrayList<RecommendedBook>();
        // Built on the initially empty list; loadBookList later hands the adapter a new list
        // through setItems.
        adapter = new BookItemAdapter(this, books);
        bookListView.setAdapter(adapter);
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // 点击列表中的项
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own list, which is the one the rows were built from.
                RecommendedBook book = adapter.getItems().get(position);

                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("bid", book.getBid());
                intent.putExtra("title", book.getTitle());
                intent.putExtra("img_url", book.getImgUrl());
                // The same "feat" value that loadBookList sends with its request.
                intent.putExtra("feat", "21");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {
        // Posting defers setRefreshing(true) until the layout is attached, so the spinner shows
        // for the first load.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadBookList();
            }
        });
        // 不允许下拉刷新
        refreshLayout.setEnabled(false);
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        moreButton.setVisibility(View.INVISIBLE);
        // The title text stays blank until a successful response writes subjectTitle into it.
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载书籍
     */
    private void loadBookList() {
        // A new nonce is made for every request, and the key is SignUtil's signature of it, so the
        // pair is regenerated on each retry.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        Map<String, String> params = new HashMap<>();
        params.put("source", "2");
        params.put("verify", verify);
        params.put("key", key);
        params.put("type", listType);
        params.put("id", subjectId);
        // Unlike the subject list request, this one also sends a sex_channel value taken from
        // NonceGenerator, plus fixed "source" and "feat" values.
        params.put("sex_channel", NonceGenerator.getSexChannel());
        params.put("feat","21");

        Logger.debug(logTag,params.toString());

        PostRequest request=new PostRequest(Request.Method.POST, "https://api.books.example/booklist_cont.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner stops on every response that reaches this listener.
                refreshLayout.setRefreshing(false);
                // Starts from the network-error look; a success then hides the empty view, and an
                // empty result switches it to no-content.
                showEmptyState(1);
                ApiResponse rsp=new ApiResponse(response);
                if (rsp.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    // optString gives "" for a missing key, so trim never sees null from an absent
                    // field.
                    JSONObject body=rsp.getData();
                    subjectTitle=body.optString("title").trim();
                    subjectIntro=body.optString("intro").trim();
                    coverUrl=body.optString("pic").trim();
                    try {
                        List<RecommendedBook> results=RecommendedBook.parseList(body.getJSONArray("book_list"));
                        // An empty list is handled like a parse failure: the adapter keeps its
                        // current rows and no no-content message is shown.
                        if (results != null && results.size() > 0) {
                            books = results;
                            adapter.setItems(books);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // These header updates come after the try block, so they still run when
                    // "book_list" is missing or malformed.
                    titleView.setText(subjectTitle);
                    introView.setText(subjectIntro);
                    // The cover is loaded with the application instance from MyApplication rather
                    // than this activity, and skipMemoryCache(true) asks the loader not to use its
                    // memory cache for this image.
                    ImageLoader.with(MyApplication.getInstance())
                            .load(coverUrl)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .into(coverView);
                } else if (rsp.isEmpty()) {
                    // Reached only when the response is not a success but reports empty; other
                    // failures leave the empty view hidden.
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                // On a network failure the empty view becomes visible in whatever look
                // showEmptyState last gave it.
                emptyView.setVisibility(View.VISIBLE);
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
                finish();
                break;
            case R.id.retry:
                // Unlike initListeners, this sets the spinner directly without posting, because by
                // the time the retry button can be tapped the layout is already attached.
                refreshLayout.setRefreshing(true);
                loadBookList();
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
