/*
 * Shows one book list. A request signed with a fresh nonce fetches the list's title, intro, count,
 * tags and books. These fill the header, a row of colored tag chips, the book ListView and up to
 * four round covers. The fourth book's cover is loaded on a worker thread, blurred, and set as the
 * header background back on the UI thread. Loading starts from a runnable posted in initListeners
 * and again from the retry button, and pull-to-refresh is disabled, so the spinner only tracks
 * those loads. Book taps open BookDetailActivity and tag taps open BookListTagActivity, both with
 * data from the current list.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import adapter.BookAdapter;

import bean.BookItem;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.view.MarqueeTextView;
import com.ralbelio.jframework.widget.flowlayout.FlowLayout;

import transform.CircleCropTransform;

import blur.ImageBlurUtil;

import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import image.ImageLoader;

import bitmap.BitmapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书单内容页
 */
public class BookListContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Modes passed to showEmptyState: no-content hides the image and retry button, network-error
     * shows them with a network message.
     */
    private static final int STATUS_NO_CONTENT = 0;
    private static final int STATUS_NETWORK_ERROR = 1;

    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private BookAdapter adapter;
    private ImageView navBack;
    private TextView navTitle;
    private ImageView navMore;
    private MarqueeTextView titleMarquee;
    /**
     * Tag names from the last successful response, split on commas and rebuilt into chips on every
     * load.
     */
    private String[] tags;
    private ListView bookListView;

    /**
     * Read from the launching Intent's "type", "id" and "feat" extras. When "feat" is absent,
     * getStringExtra returns null and replaces the "" default; loadBookList then leaves feat out
     * because TextUtils.isEmpty treats null as empty.
     */
    private String listType, listId, feature = "";
    private String title, introText, bookCountText;
    private ImageView coverOne, coverTwo, coverThree, coverFour;
    private TextView titleText, introView, bookNumView;
    private FlowLayout tagLayout;
    /**
     * Replaced rather than cleared by each non-empty response and handed to the adapter; the cover
     * code and the blur thread read it by index.
     */
    private List<BookItem> bookList;
    private RelativeLayout bookImgLayout;
    private View emptyView;
    private Button retryButton;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_booklist_content);
    }

    @Override
    protected void bindViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        scrollView = (ScrollView) findViewById(R.id.mScrollView);
        bookImgLayout = (RelativeLayout) findViewById(R.id.mRlBookImg);
        coverOne = (ImageView) findViewById(R.id.iv_one);
        coverTwo = (ImageView) findViewById(R.id.iv_two);
        coverThree = (ImageView) findViewById(R.id.iv_three);
        coverFour = (ImageView) findViewById(R.id.iv_four);
        titleText = (TextView) findViewById(R.id.tv_title);
        introView = (TextView) findViewById(R.id.tv_intro);
        bookNumView = (TextView) findViewById(R.id.tv_bookNum);
        tagLayout = (FlowLayout) findViewById(R.id.FL_tag);
        bookListView = (ListView) findViewById(R.id.LL_bookList);
        emptyView = findViewById(R.id.empty_view);
        // The retry button sits inside the empty view, so it is looked up there rather than on the
        // whole layout.
        retryButton = (Button) emptyView.findViewById(R.id.retry);
        navBack = (ImageView) findViewById(R.id.navigation_back);
        navTitle = (TextView) findViewById(R.id.navigation_title);
        navMore = (ImageView) findViewById(R.id.navigation_more);
        titleMarquee = (MarqueeTextView) findViewById(R.id.marqueeTV_title);
        // initTitleBar runs here because it needs the navigation views found just above.
        initTitleBar();
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    /**
     * Reads the launch extras and wires the adapter. It uses refreshLayout and bookListView, so
     * bindViews must have run first or these calls throw NullPointerException.
     */
    @Override
    protected void initData() {
        listType = getIntent().getStringExtra("type");
        listId = getIntent().getStringExtra("id");
        feature = getIntent().getStringExtra("feat");

        bookList = new ArrayList<>();
        refreshLayout.setColorSchemeResources(R.color.theme_color, R.color.dark_theme_color);
        adapter = new BookAdapter(this, bookList);
        bookListView.setAdapter(adapter);
    }

    @Override
    protected void initWidgets() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to the layout's queue lets setRefreshing take effect once the view is
                // ready; the retry then repeats exactly what the first load does.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        loadBookList();
                    }
                });
            }
        });
        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's own data, which after a load is the same list
                // as bookList; the current feat value is forwarded to the detail page.
                BookItem bookItem = adapter.getData().get(position);
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("bid", bookItem.getBid());
                intent.putExtra("title", bookItem.getTitle());
                intent.putExtra("img_url", bookItem.getImgUrl());
                intent.putExtra("feat", feature);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initListeners() {
        // The first load is posted rather than run directly so the spinner shows once the layout
        // is attached; it stays on until either response listener turns it off.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadBookList();
            }
        });
        // Disabling the layout blocks the pull gesture, so new loads come only from the post above
        // and the retry button; setRefreshing still drives the spinner.
        refreshLayout.setEnabled(false);
    }

    /**
     * Swaps the plain title for the marquee title, which loadBookList later fills with the list
     * title; the more button is invisible but still takes its space.
     */
    private void initTitleBar() {
        navMore.setVisibility(View.INVISIBLE);
        navTitle.setVisibility(View.GONE);
        titleMarquee.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the POST parameters and queues one request; all UI changes happen in the two
     * listeners. Each call draws a new nonce and sends it with its SignUtil signature as verify
     * and key, so a retry is signed afresh.
     */
    private void loadBookList() {
        String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);

        Map<String, String> params = new HashMap<>();
        params.put("source", "2");
        params.put("verify", nonce);
        params.put("key", key);
        params.put("type", listType);
        params.put("id", listId);
        params.put("sex_channel", NonceGenerator.getSexChannel());
        // feat is sent only when non-empty, so a null or "" feature leaves the key out of the map.
        if (!TextUtils.isEmpty(feature))
            params.put("feat", feature);
        Logger.error(logTag, params.toString());

        PostRequest bookListRequest = new PostRequest(Request.Method.POST, "https://api.reader.example/booklist_cont.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refreshLayout.setRefreshing(false);
                // Presets the empty view to the network-error look before any branch runs. Only
                // the isEmpty branch switches it to no-content, so a later network failure shows
                // the image and retry button.
                showEmptyState(STATUS_NETWORK_ERROR);
                ApiResponse booksResponse = new ApiResponse(response);
                if (booksResponse.isSuccess()) {
                    emptyView.setVisibility(View.GONE);
                    final JSONObject data = booksResponse.getData();
                    title = data.optString("title").trim();

                    // An empty or absent "tag" splits into one empty string, so a single blank
                    // chip is still added; "a,b" gives two chips.
                    tags = data.optString("tag").split(",");
                    introText = data.optString("intro");
                    bookCountText = data.optString("num");

                    // Old chips are removed first so that a retry does not append a second set.
                    tagLayout.removeAllViews();
                    for (int i = 0; i < tags.length; i++) {
                        final String tag = tags[i];
                        TextView tagView = new TextView(BookListContentActivity.this);
                        tagView.setText(tag);
                        tagView.setTextSize(12);
                        // Colors cycle every five chips by index: chip 0 is blue, 1 orange, 2
                        // pink, 3 violet and 4 green. Chip 5 is blue again and chip 7 pink.
                        switch (i % 5) {
                            case 0:
                                tagView.setBackgroundResource(R.drawable.bg_blue_tag);
                                tagView.setTextColor(ContextCompat.getColor(BookListContentActivity.this, R.color.dark_blue));
                                break;
                            case 1:
                                tagView.setBackgroundResource(R.drawable.bg_oringe_tag);
                                tagView.setTextColor(ContextCompat.getColor(BookListContentActivity.this, R.color.orange));
                                break;
                            case 2:
                                tagView.setBackgroundResource(R.drawable.bg_pink_tag);
                                tagView.setTextColor(ContextCompat.getColor(BookListContentActivity.this, R.color.light_pink));
                                break;
                            case 3:
                                tagView.setBackgroundResource(R.drawable.bg_violet_tag);
                                tagView.setTextColor(ContextCompat.getColor(BookListContentActivity.this, R.color.violet));
                                break;
                            case 4:
                                tagView.setBackgroundResource(R.drawable.bg_green_tag);
                                tagView.setTextColor(ContextCompat.getColor(BookListContentActivity.this, R.color.theme_color));
                                break;
                        }
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setPadding and setMargins take raw pixel values, so chip spacing varies
                        // with screen density.
                        tagView.setPadding(32, 8, 32, 8);
                        layoutParams.setMargins(0, 0, 24, 8);
                        // Each listener captures its own final tag, so tapping a chip opens
                        // BookListTagActivity with that chip's text as kw and a fixed feat of
                        // "35".
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BookListContentActivity.this, BookListTagActivity.class);
                                intent.putExtra("kw", tag);
                                intent.putExtra("feat", "35");
                                startActivity(intent);
                            }
                        });
                        tagLayout.addView(tagView, layoutParams);
                    }
                    try {
                        // getJSONArray throws when "book_list" is missing or not an array. The
                        // catch then skips the list and covers, but the header texts below are
                        // still set.
                        List<BookItem> listBooks = BookItem.parseList(data.getJSONArray("book_list"));
                        // An empty array leaves the adapter, covers and background showing the
                        // previous list's data.
                        if (listBooks.size() != 0) {
                            bookList = listBooks;
                            adapter.setData(bookList);
                            // Returns the scroll view to the top so the refreshed header is in
                            // view.
                            scrollView.smoothScrollTo(0, 0);

                            // Covers are filled in reverse: book 0 goes to coverFour and book 3 to
                            // coverOne. A missing book or an empty URL leaves that view as it was.
                            if (!TextUtils.isEmpty(bookList.get(0).getImgUrl()))
                                ImageLoader.with(MyApplication.getInstance()).load(bookList.get(0).getImgUrl())
                                        .asBitmap()
                                        .placeholder(R.drawable.img_book)
                                        .centerCrop()
                                        .transform(new CircleCropTransform(context))
                                        .into(coverFour);

                            if (bookList.size() > 1 && !TextUtils.isEmpty(bookList.get(1).getImgUrl()))
                                ImageLoader.with(MyApplication.getInstance()).load(bookList.get(1).getImgUrl())
                                        .asBitmap()
                                        .placeholder(R.drawable.img_book)
                                        .centerCrop()
                                        .transform(new CircleCropTransform(context))
                                        .into(coverThree);

                            if (bookList.size() > 2 && !TextUtils.isEmpty(bookList.get(2).getImgUrl()))
                                ImageLoader.with(MyApplication.getInstance()).load(bookList.get(2).getImgUrl())
                                        .asBitmap()
                                        .placeholder(R.drawable.img_book)
                                        .centerCrop()
                                        .transform(new CircleCropTransform(context))
                                        .into(coverTwo);

                            if (bookList.size() > 3 && !TextUtils.isEmpty(bookList.get(3).getImgUrl()))
                                ImageLoader.with(MyApplication.getInstance()).load(bookList.get(3).getImgUrl())
                                        .asBitmap()
                                        .placeholder(R.drawable.img_book)
                                        .centerCrop()
                                        .transform(new CircleCropTransform(context))
                                        .into(coverOne);
                            // 用第四本书的封面生成模糊背景
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap bitmap = null;
                                    try {
                                        // With no fourth book or cover URL, or when the cover
                                        // fails to load, the background is left unchanged.
                                        if (bookList.size() < 4 || TextUtils.isEmpty(bookList.get(3).getImgUrl()))
                                            return;
                                        // get() blocks until the 300x200 center-cropped bitmap is
                                        // ready, which is why this runs on its own thread rather
                                        // than the UI thread. A failed load throws
                                        // ExecutionException and returns before anything is set.
                                        bitmap = ImageLoader.with(MyApplication.getInstance())
                                                .load(bookList.get(3).getImgUrl())
                                                .asBitmap()
                                                .centerCrop()
                                                .into(300, 200)
                                                .get();
                                        bitmap = ImageBlurUtil.blur(bitmap, 80, false);
                                    } catch (InterruptedException | ExecutionException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    BitmapHelper.from(bitmap).build();
                                    // The reassigned local can't be captured by the inner
                                    // Runnable, so a final copy is taken.
                                    final Bitmap finalBitmap = bitmap;
                                    // Views may only be changed on the UI thread, so the
                                    // background is set through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            bookImgLayout.setBackgroundDrawable(new BitmapDrawable(finalBitmap));
                                        }
                                    });
                                }
                            }).start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // These run whether or not the book list parsed, so a response without a valid
                    // book_list still updates the header texts.
                    titleText.setText(title);
                    introView.setText(introText);
                    bookNumView.setText(bookCountText);
                    titleMarquee.setText(title);
                } else if (booksResponse.isEmpty()) {
                    // Shown in no-content mode, with no image or retry button, so this list cannot
                    // be reloaded from here.
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(STATUS_NO_CONTENT);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the empty view without setting its mode. It keeps whatever showEmptyState
                // last chose, or the layout default before any response has arrived.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
            }
        });

        RequestManager.getInstance(this).add(bookListRequest);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Changes only the empty view's image, retry button and text; callers set the empty view's own
     * visibility. Values other than the two constants do nothing.
     */
    private void showEmptyState(int type) {
        switch (type) {
            case STATUS_NO_CONTENT:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
                emptyView.findViewById(R.id.retry).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("暂无内容，试试其他类别吧");
                break;
            case STATUS_NETWORK_ERROR:
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("网络貌似不给力");
                break;
        }
    }
}
