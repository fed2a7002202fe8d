/*
 * Shows a book's header (cover, name, author) from intent extras and a list of at most 30 fans
 * fetched from the server. initListeners posts a Runnable that turns on the refresh spinner and
 * calls loadFans once the layout is ready; pull-to-refresh is disabled, so that is the only load.
 * loadFans sends the book id with a nonce, its signature and type "all", parses the data array
 * into FanInfo and hands at most 30 entries to the adapter, and the spinner is cleared on both
 * success and error. Taps open the reward screen (after login), the fan rules screen, or the
 * tabbed FanListSubActivity for the same book.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import listadapter.FanListAdapter;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.personal.FansIntroActivity;
import com.ralbelio.bsread.bean.personal.FanInfo;

import network.PostRequest;
import network.RequestManager;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 排行榜主界面
 */
public class FanListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private View emptyView;
    private Button retryButton;

    private ImageView bookCover;
    private TextView bookNameView;
    private TextView authorView;
    private Button exceptionalButton;
    private TextView fansRuleView;
    private TextView moreFansView;
    private ListView fanList;

    /**
     * These four fields are filled from the extras in initData; bookId and imgUrl are also passed
     * on to the screens opened from onClick.
     */
    String bookId;
    String imgUrl;
    String title;
    String bookAuthor;

    /**
     * Starts empty so the adapter has a list before the first response; replaced by each
     * successful load.
     */
    List<FanInfo> fans;
    FanListAdapter adapter;

    /**
     * All four extras are needed. initData sets up the header only when none of them is empty.
     */
    public static void start(Context context, String bid, String url, String bookName, String author) {
        context.startActivity(new Intent(context, FanListActivity.class)
                .putExtra("bid", bid)
                .putExtra("title", bookName)
                .putExtra("img_url", url)
                .putExtra("book_author", author));
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_fanlist);
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) this.findViewById(R.id.navigation_back);
        titleView = (TextView) this.findViewById(R.id.navigation_title);
        moreButton = (ImageView) this.findViewById(R.id.navigation_more);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        scrollView = (ScrollView) this.findViewById(R.id.mScrollView);
        emptyView = this.findViewById(R.id.empty_view);
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        bookCover = (ImageView) this.findViewById(R.id.img_book);
        bookNameView = (TextView) this.findViewById(R.id.tv_bookName);
        authorView = (TextView) this.findViewById(R.id.tv_bookAuthor);
        exceptionalButton = (Button) this.findViewById(R.id.tv_exceptional);
        fansRuleView = (TextView) this.findViewById(R.id.tv_fansRule);
        moreFansView = (TextView) this.findViewById(R.id.tv_freeTimeMore);
        fanList = (ListView) this.findViewById(R.id.LL_fanList);
        nightMaskView = this.findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        initTitleBar();
        if (getIntent() != null) {
            // Sets the spinner colours before the first refresh is shown.
            refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
            bookId = getIntent().getStringExtra("bid");
            imgUrl = getIntent().getStringExtra("img_url");
            title = getIntent().getStringExtra("title");
            bookAuthor = getIntent().getStringExtra("book_author");
            fans = new ArrayList<>();
            adapter = new FanListAdapter(context, fans);
            fanList.setAdapter(adapter);
            // If any extra is empty, the header stays blank.
            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(imgUrl)
                    && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(bookAuthor)) {
                bookNameView.setText(title);
                // An author value A is shown as "A/作品".
                authorView.setText(bookAuthor.concat("/作品"));
                ImageLoader.with(MyApplication.getInstance())
                        .load(imgUrl).centerCrop().placeholder(R.drawable.img_book).dontAnimate()
                        .into(bookCover);
            }
        }
    }

    private void initTitleBar() {
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText("排行榜");
    }

    @Override
    protected void initWidgets() {
        backButton.setOnClickListener(this);
        fansRuleView.setOnClickListener(this);
        exceptionalButton.setOnClickListener(this);
        moreFansView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Pull-to-refresh is off; the layout serves only as a loading indicator.
        refreshLayout.setEnabled(false);
        // Posted so the spinner is switched on after the view is laid out, and the load starts at
        // the same moment.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadFans();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.tv_exceptional:
                // When isLoggedIn() is true, this book's reward screen opens. Otherwise the user
                // goes to login first.
                if (MyApplication.getInstance().isLoggedIn()) {
                    ExceptionalAndRecommendActivity.start(context, imgUrl, bookId);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_fansRule:
                // Opens the fan rules screen; needs no book data.
                context.startActivity(new Intent(context, FansIntroActivity.class));
                break;
            case R.id.tv_freeTimeMore:
                // Opens the tabbed ranking for the same book id.
                FanListSubActivity.start(context, bookId);
                break;
        }
    }

    private void loadFans() {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        Map<String, String> params = new HashMap<>();
        params.put("bid", bookId);
        params.put("key", key);
        params.put("verify", verify);
        // Same type value as the "总榜" tab in FanListSubActivity.
        params.put("type", "all");
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/book_fans.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                refreshLayout.setRefreshing(false);
                ApiResponse rvo = new ApiResponse(s);
                // On failure the adapter keeps whatever it showed before.
                if (rvo.isSuccess()) {
                    JSONArray arr = rvo.getDataArray();
                    fans = FanInfo.parseList(arr);
                    // subList keeps a view of the parsed list: 45 parsed entries become the first
                    // 30 (indices 0 to 29), while 12 stay as 12.
                    if (fans.size() > 30) {
                        fans = fans.subList(0, 30);
                    }
                    adapter.setData(fans);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only clears the spinner; the list is left as it was.
                refreshLayout.setRefreshing(false);
            }
        });
        RequestManager.getInstance(context).add(request);
    }

}
