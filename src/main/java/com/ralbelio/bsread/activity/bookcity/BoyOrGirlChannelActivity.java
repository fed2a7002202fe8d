/*
 * Shows a book-channel page whose title and request type depend on the int extra "channel_type" (0
 * selects "n", any other value "u"). initData gives each section an empty list and adapter, and
 * initListeners reads the channel type, shows the loading state and calls loadChannel. loadChannel
 * posts a signed request. Its parseNetworkResponse stores the response's "Date" header in
 * serverDate and decodes the body. onResponse then calls parseResponse, which replaces the section
 * list fields, trims each list to its display count and hands it to its adapter. It also filters
 * the time-limited free books against server time to drive a countdown. Click handlers open list
 * or detail activities from the same fields, so they always see the latest parsed data.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import by.ChannelBookAdapter;
import by.ChannelCategoryAdapter;

import adapter.FreeOnTimeBookAdapter;

import book.BookSummary;
import cc.Category;

import bean.FreeBook;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import cm.BannerImageLoader;
import tools.BookOrderComparator;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.common.CommonBookListActivity;
import com.ralbelio.bsread.activity.common.CommonRefreshBookListActivity;
import com.ralbelio.bsread.view.SelfGridView;
import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;
import com.youth.banner.Banner;

import transform.CircleCropTransform;

import dd.Logger;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import image.ImageLoader;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * boy or girl channel.
 */
public class BoyOrGirlChannelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private String tag = "BoyOrGirlChannelActivity";

    private ImageView navigationBack;
    private TextView navigationTitle;
    private ImageView navigationMore;
    private ScrollView scrollView;
    private View emptyView;
    private Button retryButton;

    private Banner banner;
    private LinearLayout contentLayout;
    private SelfGridView editorPushGrid;
    private List<BookSummary> editorPushBooks;
    private ChannelBookAdapter editorPushAdapter;
    private TextView editorPushNumText;
    private TextView editorOldText;
    private SelfGridView hotPushGrid;
    private List<BookSummary> hotPushBooks;
    private ChannelBookAdapter hotPushAdapter;
    private TextView hotPushNumText;
    private TextView hotCommentText;
    private SelfGridView weightPushGrid;
    private List<BookSummary> weightPushBooks;
    private ChannelBookAdapter weightPushAdapter;
    private TextView weightPushNumText;
    private SelfGridView timeFreeGrid;
    private List<FreeBook> freeBooks;
    private FreeOnTimeBookAdapter freeBookAdapter;
    private CountdownView countdownView;
    private TextView freeMoreText;
    // Value of the "Date" header of the last response
    private String serverDate;
    private View freeOnTimeView;
    /**
     * Stays null until a response has a non-empty "set5"; the featured-book click handler and
     * onResponse both check for null before using it.
     */
    private BookSummary firstBook;
    private ImageView firstBookImage;
    private TextView firstBookTitle;
    private TextView firstBookAuthor;
    private TextView firstBookContent;
    private TextView firstMoreText;
    private LinearLayout firstBookLayout;
    private SelfGridView potentialNewBookGrid;
    private List<BookSummary> potentialNewBooks;
    private ChannelBookAdapter potentialNewBookAdapter;
    private TextView potentialNewBookNumText;
    private SelfGridView guessYouLikeGrid;
    private ImageView guessChangeImage;
    private TextView guessChangeText;
    private List<BookSummary> guessYouLikeBooks;
    private ChannelBookAdapter guessYouLikeAdapter;
    private SelfGridView categoryGrid1;
    private SelfGridView categoryGrid2;
    private ChannelCategoryAdapter categoryAdapter1;
    private ChannelCategoryAdapter categoryAdapter2;
    private List<Category> categories;
    /**
     * 0 sends type "n" to the server and to category lists, any other value sends "u"; set once
     * from the intent in initListeners.
     */
    private int channelType;

    /**
     * Passed to NonceGenerator.pickRandom and post-incremented on each change tap that replaces
     * the guess list, so successive taps pass 0, 1, 2 and so on.
     */
    private int guessPage = 0;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_boy_or_girl_channel);
    }

    @Override
    protected void bindViews() {
        navigationBack = findViewById(R.id.navigation_back);
        navigationTitle = findViewById(R.id.navigation_title);
        navigationMore = findViewById(R.id.navigation_more);
        // INVISIBLE, not GONE, so the button still takes its space in the navigation bar.
        hideMoreButton();

        scrollView = findViewById(R.id.scroll_view);
        emptyView = findViewById(R.id.empty_view);
        // The retry button lives inside emptyView; its id R.id.retry is handled in onClick to
        // reload the channel.
        retryButton = emptyView.findViewById(R.id.retry);

        banner = findViewById(R.id.banner);
        contentLayout = findViewById(R.id.ll_content);

        editorPushGrid = findViewById(R.id.grid_EditorPush);
        editorPushNumText = findViewById(R.id.tv_EditorPushNum);
        editorOldText = findViewById(R.id.tv_editor_old);
        hotPushGrid = findViewById(R.id.grid_hotPush);
        hotPushNumText = findViewById(R.id.tv_bookNum);
        hotCommentText = findViewById(R.id.tv_hot_comment);
        weightPushGrid = findViewById(R.id.grid_weightPush);
        weightPushNumText = findViewById(R.id.tv_weightPushNum);
        timeFreeGrid = findViewById(R.id.grid_timeFree);
        countdownView = findViewById(R.id.cv_countdownView);
        freeMoreText = findViewById(R.id.tv_free_more);
        freeOnTimeView = findViewById(R.id.view_free_on_time);
        firstBookImage = findViewById(R.id.img_book);
        firstBookTitle = findViewById(R.id.tv_title);
        firstBookAuthor = findViewById(R.id.tv_author);
        firstBookContent = findViewById(R.id.tv_content);
        firstMoreText = findViewById(R.id.tv_first_more);
        firstBookLayout = findViewById(R.id.ll_firstBook);
        potentialNewBookGrid = findViewById(R.id.grid_potentialNewBook);
        potentialNewBookNumText = findViewById(R.id.tv_potentialNewBookNum);
        guessYouLikeGrid = findViewById(R.id.grid_guessYouLike);
        guessChangeText = findViewById(R.id.tv_guess_change);
        guessChangeImage = findViewById(R.id.img_guess_change);
        categoryGrid1 = findViewById(R.id.grid_category_1);
        categoryGrid2 = findViewById(R.id.grid_category_2);

        // nightMaskView is not declared in this class, so this assigns a field inherited from
        // BaseActivity.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        banner.setImageLoader(new BannerImageLoader());
        scrollView.smoothScrollTo(0, 0);

        // Each adapter starts on the same empty list as its field, but parseResponse later assigns
        // new lists to the fields, so onResponse must push data through setData rather than rely
        // on the shared reference.
        editorPushBooks = new ArrayList<BookSummary>();
        editorPushAdapter = new ChannelBookAdapter(this, editorPushBooks);
        editorPushGrid.setAdapter(editorPushAdapter);
        hotPushBooks = new ArrayList<BookSummary>();
        hotPushAdapter = new ChannelBookAdapter(this, hotPushBooks);
        hotPushGrid.setAdapter(hotPushAdapter);
        weightPushBooks = new ArrayList<BookSummary>();
        weightPushAdapter = new ChannelBookAdapter(this, weightPushBooks);
        weightPushGrid.setAdapter(weightPushAdapter);

        freeBooks = new ArrayList<FreeBook>();
        freeBookAdapter = new FreeOnTimeBookAdapter(this, freeBooks);
        timeFreeGrid.setAdapter(freeBookAdapter);

        // Hidden until a response leaves at least one unexpired free book for the countdown.
        freeOnTimeView.setVisibility(View.GONE);

        // Countdown shows days, hours, minutes and seconds with their suffix strings and 4-unit
        // margins, never milliseconds; the time digits use the green color, suffixes black.
        DynamicConfig.Builder builder = new DynamicConfig.Builder();
        builder.setTimeTextSize(16.0F).setTimeTextColor(Color.parseColor("#37b355")).setTimeTextBold(false).setSuffixTextColor(Color.BLACK).setSuffixTextSize(12.0F).setSuffixTextBold(false)
                .setSuffixDay("天").setSuffixHour("小时").setSuffixMinute("分钟").setSuffixSecond("秒").setSuffixGravity(2).setSuffixDayRightMargin(4.0F).setSuffixDayLeftMargin(4.0F).setSuffixHourLeftMargin(4.0F).setSuffixDayRightMargin(4.0F).setSuffixHourLeftMargin(4.0F).setSuffixHourRightMargin(4.0F).setSuffixMinuteRightMargin(4.0F)
                .setSuffixMinuteLeftMargin(4.0F).setSuffixSecondLeftMargin(4.0F).setSuffixSecondRightMargin(4.0F).setShowDay(Boolean.valueOf(true)).setShowHour(Boolean.valueOf(true)).setShowMinute(Boolean.valueOf(true))
                .setShowSecond(Boolean.valueOf(true)).setShowMillisecond(Boolean.valueOf(false));
        countdownView.dynamicShow(builder.build());

        potentialNewBooks = new ArrayList<BookSummary>();
        potentialNewBookAdapter = new ChannelBookAdapter(this, potentialNewBooks);
        potentialNewBookGrid.setAdapter(potentialNewBookAdapter);

        guessYouLikeBooks = new ArrayList<BookSummary>();
        guessYouLikeAdapter = new ChannelBookAdapter(this, guessYouLikeBooks);
        guessYouLikeGrid.setAdapter(guessYouLikeAdapter);

        // Both category adapters start on one shared list; onResponse later gives grid 1 the first
        // four categories and grid 2 a second slice.
        categories = new ArrayList<Category>();
        categoryAdapter1 = new ChannelCategoryAdapter(this, categories);
        categoryAdapter2 = new ChannelCategoryAdapter(this, categories);
        categoryGrid1.setAdapter(categoryAdapter1);
        categoryGrid2.setAdapter(categoryAdapter2);
    }

    @Override
    protected void initWidgets() {
        navigationBack.setOnClickListener(this);

        retryButton.setOnClickListener(this);

        editorPushNumText.setOnClickListener(this);
        editorOldText.setOnClickListener(this);
        hotPushNumText.setOnClickListener(this);
        hotCommentText.setOnClickListener(this);
        weightPushNumText.setOnClickListener(this);
        freeMoreText.setOnClickListener(this);
        firstMoreText.setOnClickListener(this);
        potentialNewBookNumText.setOnClickListener(this);
        guessChangeText.setOnClickListener(this);
        guessChangeImage.setOnClickListener(this);

        // Position indexes the adapter's current data, which is the slice set in onResponse, not
        // the full categories list. The "type" extra mirrors loadChannel: "n" for channel 0, "u"
        // otherwise.
        categoryGrid1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = categoryAdapter1.getData().get(position);
                if (channelType == 0) {
                    //boy
                    Intent intent = new Intent(BoyOrGirlChannelActivity.this, BookShowListActivity.class);
                    intent.putExtra("type", "n");
                    intent.putExtra("kw", category.getKeyword());
                    startActivity(intent);
                } else {
                    //girl
                    Intent intent = new Intent(BoyOrGirlChannelActivity.this, BookShowListActivity.class);
                    intent.putExtra("type", "u");
                    intent.putExtra("kw", category.getKeyword());
                    startActivity(intent);
                }
            }
        });

        // Opens the detail page with the free book's id, title and cover URL, read from the
        // adapter's trimmed, sorted list.
        timeFreeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FreeBook freeBook = freeBookAdapter.getData().get(position);
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("bid", freeBook.getId());
                intent.putExtra("title", freeBook.getTitle());
                intent.putExtra("img_url",freeBook.getImageUrl());
                context.startActivity(intent);
            }
        });

        // Does nothing until a successful response has set firstBook.
        firstBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstBook!=null){
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", firstBook.getId());
                    intent.putExtra("title", firstBook.getTitle());
                    intent.putExtra("img_url",firstBook.getImageUrl());
                    context.startActivity(intent);
                }
            }
        });

        categoryGrid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = categoryAdapter2.getData().get(position);
                if (channelType == 0) {
                    //boy
                    Intent intent = new Intent(BoyOrGirlChannelActivity.this, BookShowListActivity.class);
                    intent.putExtra("type", "n");
                    intent.putExtra("kw", category.getKeyword());
                    startActivity(intent);
                } else {
                    //girl
                    Intent intent = new Intent(BoyOrGirlChannelActivity.this, BookShowListActivity.class);
                    intent.putExtra("type", "u");
                    intent.putExtra("kw", category.getKeyword());
                    startActivity(intent);
                }
            }
        });
    }
    @Override
    protected void initListeners() {
        // A missing extra leaves channelType at 0.
        if (getIntent()!=null){
            channelType = getIntent().getIntExtra("channel_type",0);
        }
        // Title is chosen by the same 0-or-other test used for the request type.
        navigationTitle.setText(channelType==0?"男频":"女频");
        // Loading is shown before the request; both the success and the error listener call
        // hideLoading.
        showLoading();
        loadChannel(channelType);
    }
    private void hideMoreButton() {
        navigationMore.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载渠道数据
     */
    private void loadChannel(int type) {
        // The server receives the nonce in "verify" and SignUtil's signature of that same nonce in
        // "key", plus the channel type letter.
        Map<String, String> params = new HashMap<>();
        String nonce = String.valueOf(NonceGenerator.generate());
        params.put("type", type == 0 ? "n" : "u");
        params.put("key", SignUtil.sign(nonce));
        params.put("verify", nonce);
        Logger.info(tag, "http请求地址:https://apa.novelsite.example/channel.php\nhttp请求数据:"
                + params.toString());
        // An anonymous PostRequest subclass is used so parseNetworkResponse can capture the "Date"
        // header before onResponse runs.
        PostRequest request = new PostRequest(Request.Method.POST, "https://apa.novelsite.example/channel.php",
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // ApiResponse wraps the raw body; isSuccess, getData, getCode and getMessage all
                // read from it.
                ApiResponse response = new ApiResponse(s);
                hideLoading();
                if (response.isSuccess()) {
                    contentLayout.setVisibility(View.VISIBLE);

                    JSONObject object = response.getData();

                    try {
                        // A JSONException is printed and swallowed. parseResponse assigns fields
                        // in order, so those before the failing key hold new data, the rest keep
                        // their previous lists, and the UI below still renders.
                        parseResponse(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    emptyView.setVisibility(View.GONE);

                    // Views show only a prefix while the label counts the whole list: with 5
                    // editor books, subList(0, 3) shows three and the label reads "5本". subList is
                    // a view backed by the field's list.
                    List<BookSummary> editorPushShown = editorPushBooks.size() > 3 ? editorPushBooks.subList(0, 3) : editorPushBooks;
                    editorPushAdapter.setData(editorPushShown);
                    editorPushNumText.setText(editorPushBooks.size() + "本");
                    // Hot and weighty sections show at most six books each, again labelled with
                    // the full count.
                    List<BookSummary> hotPushShown = hotPushBooks.size() > 6 ? hotPushBooks.subList(0, 6) : hotPushBooks;
                    hotPushAdapter.setData(hotPushShown);
                    hotPushNumText.setText(hotPushBooks.size() + "本");
                    List<BookSummary> weightPushShown = weightPushBooks.size() > 6 ? weightPushBooks.subList(0, 6) : weightPushBooks;
                    weightPushAdapter.setData(weightPushShown);
                    weightPushNumText.setText(weightPushBooks.size() + "本");

                    // A fresh list, so filtering never changes freeBooks itself; the full sorted
                    // list stays in the field.
                    List<FreeBook> freeBooksShown = new ArrayList<FreeBook>();

                    // Sorting happens before filtering, so freeBooksShown keeps the comparator's order and
                    // its first entry drives the countdown.
                    Collections.sort(freeBooks, new BookOrderComparator());

                    // Prefer the server time from the "Date" header over the local clock
                    long nowTime = System.currentTimeMillis();
                    try {
                        // HTTP Date headers use English day and month names, so Locale.US is
                        // needed for parsing to work on devices with other locales. If parsing
                        // fails or there was no header, the local clock value from above stays in
                        // use.
                        nowTime = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
                                Locale.US).parse(serverDate).getTime();
                    } catch (ParseException | NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Keep only the free books that have not expired yet (end time is in seconds)
                    for (int i = 0; i < freeBooks.size(); i++) {
                        // End times are strings of seconds, multiplied by 1000 to compare with
                        // milliseconds. For example, "1000" becomes 1,000,000 ms; with nowTime
                        // 400,000 the book is kept, with nowTime 1,200,000 it is dropped.
                        if (Long.parseLong(freeBooks.get(i).getEndTime()) * 1000 > nowTime) {
                            freeBooksShown.add(freeBooks.get(i));
                        }
                    }
                    // The cap of three applies after filtering, so expired books never take one of
                    // the three slots.
                    if (freeBooksShown.size() > 3) {
                        freeBooksShown = freeBooksShown.subList(0, 3);
                    }
                    freeBookAdapter.setData(freeBooksShown);
                    if (freeBooksShown.size() != 0 && Long.parseLong(freeBooksShown.get(0).getEndTime()) * 1000 > nowTime) {


                        // Remaining time in milliseconds for the first kept book. With the numbers
                        // above, 1,000,000 - 400,000 = 600,000 ms, a ten-minute countdown. Every
                        // entry of freeBooksShown already passed the end-time check, so this branch runs
                        // whenever at least one free book is left.
                        Long countTime = Long.parseLong(freeBooksShown.get(0).getEndTime()) * 1000 - nowTime;
                        // Logged at error level only so the value is visible; it is not a failure.
                        Logger.error(tag, "countTime --> " + countTime);
                        // Starts or restarts the countdown each time a response arrives, so a
                        // retry resets it to the new remaining time.
                        countdownView.start(countTime);
                        freeOnTimeView.setVisibility(View.VISIBLE);
                    } else {
                        freeOnTimeView.setVisibility(View.GONE);
                    }

                    // If a response had an empty "set5", the previous firstBook is shown again
                    // here.
                    if (firstBook != null) {
                        // Cover loads through the application instance with a placeholder drawable
                        // and a circle-crop transform.
                        ImageLoader.with(MyApplication.getInstance())
                                .load(firstBook.getImageUrl())
                                .centerCrop()
                                .placeholder(R.drawable.img_book)
                                .fitCenter()
                                .transform(new CircleCropTransform(context))
                                .into(firstBookImage);
                        firstBookTitle.setText(firstBook.getTitle());
                        firstBookAuthor.setText(firstBook.getAuthor());
                        firstBookContent.setText(firstBook.getContent());
                    }

                    // Potential-new and guess sections show up to six books. For exactly six,
                    // subList(0, 6) covers the whole list, the same as the else branch.
                    List<BookSummary> potentialNewBooksShown = potentialNewBooks.size() >= 6 ? potentialNewBooks.subList(0, 6) : potentialNewBooks;
                    potentialNewBookAdapter.setData(potentialNewBooksShown);

                    List<BookSummary> guessYouLikeShown = guessYouLikeBooks.size() >= 6 ? guessYouLikeBooks.subList(0, 6) : guessYouLikeBooks;
                    guessYouLikeAdapter.setData(guessYouLikeShown);

                    // Grid 1 takes category indexes 0 to 3; with 10 categories it shows the first
                    // four.
                    List<Category> categoryGrid1Shown = categories.size() >= 4 ? categories.subList(0, 4) : categories;
                    categoryAdapter1.setData(categoryGrid1Shown);

                    // With at least eight categories, grid 2 takes indexes 4 to 7, so the two
                    // grids show disjoint slices.
                    List<Category> categoryGrid2Shown = categories.size() >= 8 ? categories.subList(4, 8) : categories;
                    categoryAdapter2.setData(categoryGrid2Shown);
                } else {
                    // A non-success reply uses state 0, which hides the retry button and image, so
                    // the user cannot reload from here.
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyState(0);
                    Logger.warn(tag, response.getCode() + "  -- > " + response.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure uses state 1, which shows the retry button that calls
                // loadChannel again.
                emptyView.setVisibility(View.VISIBLE);
                hideLoading();
                showEmptyState(1);
                Logger.error(tag, ErrorUtils.getMessage(error));
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed;

                try {
                    Map<String,String> headers = response.headers;
                    // A missing header leaves serverDate null; onResponse catches the resulting
                    // NullPointerException and keeps the local clock. Volley calls this before
                    // delivering the response, so the value is set by the time onResponse reads
                    // it.
                    serverDate = headers.get("Date");

                    // The body is always decoded as UTF-8, whatever charset the response headers
                    // declare.
                    String body = new String(response.data, "UTF-8");
                    Logger.error(tag, serverDate);
                    // parseCacheHeaders builds Volley's cache entry from the response headers.
                    parsed = Response.success(body,
                            HttpHeaderParser.parseCacheHeaders(response));
                }  catch (UnsupportedEncodingException e) {
                    // A ParseError here goes to the error listener, which shows the network-error
                    // state.
                    parsed = Response.error(new ParseError(e));
                }
                return parsed;
            }
        };
        // Queued on the RequestManager singleton; the listeners run later, after this method has
        // returned.
        RequestManager.getInstance(this).add(request);
    }

    /**
     * getJSONArray throws JSONException when a key is missing or not an array, stopping assignment
     * at that key. Note "set5" is read before "set4".
     */
    private void parseResponse(JSONObject object) throws JSONException {
        editorPushBooks = BookSummary.parseList(object.getJSONArray("set1"));
        hotPushBooks = BookSummary.parseList(object.getJSONArray("set2"));
        weightPushBooks = BookSummary.parseList(object.getJSONArray("set3"));
        // Only the first entry of set5 is used, as the single featured book; an empty set5 keeps
        // the one before.
        List<BookSummary> firstBooks = BookSummary.parseList(object.getJSONArray("set5"));
        if (!firstBooks.isEmpty()) {
            firstBook = firstBooks.get(0);
        }

        freeBooks = FreeBook.parseList(object.getJSONArray("set4"));
        potentialNewBooks = BookSummary.parseList(object.getJSONArray("set6"));
        guessYouLikeBooks = BookSummary.parseList(object.getJSONArray("set7"));
        categories = Category.parseList(object.getJSONArray("category"));
    }


    /**
     * State 0 hides the image and retry button, state 1 shows both; any other value leaves the
     * empty view unchanged.
     */
    private void showEmptyState(int state) {
        switch (state) {
            case 0: // no content
                emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
                emptyView.findViewById(R.id.retry).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.empty_text))
                        .setText("暂无内容，试试其他类别吧");
                break;
            case 1: // network error
                emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                ((TextView) emptyView.findViewById(R.id.empty_text))
                        .setText("网络貌似不给力");
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every view registered in initWidgets reaches here.
        switch (v.getId()) {
            case R.id.navigation_back:
                finish();
                break;
            case R.id.retry:
                // Retries with the same channel type; the empty view stays up until a successful
                // response hides it.
                loadChannel(channelType);
                break;

            case R.id.tv_EditorPushNum:
                // The count labels pass the full parsed list, not the trimmed subList shown in the
                // grid, so the list page gets every book.
                Intent intent = new Intent(this, CommonBookListActivity.class);
                intent.putExtra("title", "主编推荐");
                intent.putExtra("list_book_detail", (Serializable) editorPushBooks);
                startActivity(intent);
                break;

            case R.id.tv_bookNum:
                Intent intent1 = new Intent(this, CommonBookListActivity.class);
                intent1.putExtra("title", "火热推荐");
                intent1.putExtra("list_book_detail", (Serializable) hotPushBooks);
                startActivity(intent1);
                break;

            case R.id.tv_weightPushNum:
                Intent intent2 = new Intent(this, CommonBookListActivity.class);
                intent2.putExtra("title", "重磅推荐");
                intent2.putExtra("list_book_detail", (Serializable) weightPushBooks);
                startActivity(intent2);
                break;

            case R.id.tv_free_more:
                // The "more" links pass only a title, the channel type and a "set" string ("4",
                // "10", "8", "9" or "11"), leaving CommonRefreshBookListActivity to load its own
                // data.
                Intent intent3 = new Intent(this, CommonRefreshBookListActivity.class);
                intent3.putExtra("title", "限时免费");
                intent3.putExtra("channel_type", channelType);
                intent3.putExtra("set", "4");
                startActivity(intent3);
                break;

            case R.id.tv_first_more:
                Intent intent4 = new Intent(this, CommonRefreshBookListActivity.class);
                intent4.putExtra("title", "首发小说");
                intent4.putExtra("channel_type", channelType);
                intent4.putExtra("set", "10");
                startActivity(intent4);
                break;

            case R.id.tv_editor_old:
                Intent intent5 = new Intent(this, CommonRefreshBookListActivity.class);
                intent5.putExtra("title", "往期主编推荐");
                intent5.putExtra("channel_type", channelType);
                intent5.putExtra("set", "8");
                startActivity(intent5);
                break;

            case R.id.tv_hot_comment:
                Intent intent6 = new Intent(this, CommonRefreshBookListActivity.class);
                intent6.putExtra("title", "用户火热好评");
                intent6.putExtra("channel_type", channelType);
                intent6.putExtra("set", "9");
                startActivity(intent6);
                break;

            case R.id.tv_potentialNewBookNum:
                Intent intent7 = new Intent(this, CommonRefreshBookListActivity.class);
                intent7.putExtra("title", "潜力新书");
                intent7.putExtra("channel_type", channelType);
                intent7.putExtra("set", "11");
                startActivity(intent7);
                break;

            case R.id.img_guess_change:
            case R.id.tv_guess_change:
                // The rotate animation plays on every tap, even when the list is not replaced.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_0_360);
                guessChangeImage.startAnimation(animation);
                // Replacement happens only with more than six guess books; with six or fewer the
                // grid already shows them all.
                if (guessYouLikeBooks.size()>6){
                    guessYouLikeAdapter.setData(NonceGenerator.pickRandom(guessYouLikeBooks,6,guessPage++));
                }
                break;

            default:
                // Reached for any registered view id not handled above; it only shows a toast.
                showLongToast("点击了~");
                break;
        }
    }
}
