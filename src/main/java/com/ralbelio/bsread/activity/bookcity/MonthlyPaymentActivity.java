/*
 * Shows the monthly subscription area: a user header, two book grids, a book list and one charge
 * button. initData builds the three adapters over empty lists. loadMonthlyBooks, started from
 * initListeners after the loading indicator appears, fills them from one signed POST. The header
 * texts, tag image and button label depend on whether MyApplication reports a logged-in user and
 * on the nickname, avatar, monthly flag and expiry time in its AppConfig; onSessionExpired repeats
 * the expiry part of that logic. Taps on books open BookDetailActivity through openBookDetail, and
 * the other links open the help, privilege, library, subscribe or login pages.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapter.BookGridAdapter;
import adapter.BookAuthorRowAdapter;

import cc.AppConfig;

import model.RecommendedBook;

import security.SignUtil;

import api.ApiResponse;

import util.NonceGenerator;

import cm.ClickGuard;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.jframework.widget.CircleImageView;

import network.PostRequest;
import network.RequestManager;

import image.ImageLoader;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包月专区
 */

public class MonthlyPaymentActivity extends BaseActivity {

    private ImageView backButton;//返回
    private TextView titleView;//标题
    private ImageView moreButton;//更多
    private ImageView helpButton;//帮助
    private LinearLayout contentLayout;//内容ll
    private CircleImageView avatarView;//头像
    private ImageView monthlyTagView;//包月图标
    private TextView userNameView;//用户名
    private TextView monthlyStatusView;//到期/特权
    private TextView moreBooksView;//更多
    private TextView libraryView;//包月书库
    private TextView privilegeView;//包月特权
    private GridView newBookGrid;//新书推荐
    private GridView qualityReviewGrid;//编辑精选
    private ListView bookListView;//书籍列表
    private AppCompatButton chargeButton;//条状操作
    /**
     * Replaced, not mutated, after each successful load and then handed to the adapter, so item
     * clicks read the adapter's items rather than this field.
     */
    private List<RecommendedBook> newBooks;
    private BookGridAdapter newBookAdapter;//新书推荐adapter
    private List<RecommendedBook> qualityBooks;
    private BookGridAdapter qualityAdapter;//编辑精选adapter
    private List<RecommendedBook> listBooks;
    private BookAuthorRowAdapter listAdapter;//书籍列表adapter
    /**
     * Read from MyApplication in initListeners while logged in, and again in onSessionExpired;
     * otherwise it stays null.
     */
    private AppConfig appConfig;

    /**
     * The page opens without login. When isLoggedIn() is false, initListeners shows the logged-out
     * texts and the charge button leads to login.
     */
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mothlypayment);
    }

    @Override
    protected void bindViews() {
        // initData, initWidgets and initListeners use these fields without null checks, so the
        // layout set in initLayout must contain every id looked up here.
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        helpButton = (ImageView) findViewById(R.id.navigation_help);
        contentLayout = (LinearLayout)findViewById(R.id.ll_content);
        avatarView = (CircleImageView) findViewById(R.id.cv_personal_avatar);
        monthlyTagView = (ImageView) findViewById(R.id.iv_monthPayment);
        userNameView = (TextView) findViewById(R.id.tv_userName);
        monthlyStatusView = (TextView) findViewById(R.id.tv_monthPayment);
        libraryView = (TextView) findViewById(R.id.tv_monthlyPaymentLibrary);
        privilegeView = (TextView) findViewById(R.id.tv_monthlyPaymentFranchises);
        newBookGrid = (GridView)findViewById(R.id.grid_monthlyPaymentNewBook);
        qualityReviewGrid = (GridView)findViewById(R.id.grid_monthlyPaymentQualityReview);
        bookListView = (ListView) findViewById(R.id.lv_bookList);
        chargeButton = (AppCompatButton) findViewById(R.id.bt_charge);
        moreBooksView = (TextView) findViewById(R.id.tv_bookMore);
        // nightMaskView is not declared in this class, so it is inherited from BaseActivity and
        // assigned here for it.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    /**
     * Called from initData. It hides the generic more button and shows the help button in its
     * place, and the back arrow simply finishes this page.
     */
    private void initTitleBar(){
        titleView.setText("包月专区");
        moreButton.setVisibility(View.GONE);
        helpButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only while ClickGuard.isFastClick() returns false. The
                // library, privilege and more-books clicks below use the same guard.
                if (!ClickGuard.isFastClick()) {
                    startActivity(new Intent(context, MonthPaymentHelpActivity.class));

                }
            }
        });
    }

    @Override
    protected void initData() {
        // Each adapter gets its own empty list, so every section renders empty until
        // loadMonthlyBooks hands parsed books to setItems.
        initTitleBar();
        // 新书推荐
        newBooks = new ArrayList<>();
        newBookAdapter = new BookGridAdapter(context, newBooks);
        newBookGrid.setAdapter(newBookAdapter);
        // 编辑精选
        qualityBooks = new ArrayList<>();
        qualityAdapter = new BookGridAdapter(context, qualityBooks);
        qualityReviewGrid.setAdapter(qualityAdapter);
        // 书籍列表
        listBooks = new ArrayList<>();
        listAdapter = new BookAuthorRowAdapter(context, listBooks);
        bookListView.setAdapter(listAdapter);
    }

    @Override
    protected void initWidgets() {
        // 包月特权
        privilegeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.isFastClick()) {
                    Intent i = new Intent(MonthlyPaymentActivity.this.context,MonthPaymentPrivilegeActivity.class);
                    startActivity(i);
                }
            }
        });
        // 包月书籍
        libraryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.isFastClick()) {
                    Intent j = new Intent(MonthlyPaymentActivity.this.context,MonthPaymentLibraryActivity.class);
                    startActivity(j);
                }
            }
        });
        // Opens the same library page as libraryView, under the same fast-click guard.
        moreBooksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickGuard.isFastClick()) {
                    startActivity(new Intent(context,MonthPaymentLibraryActivity.class));
                }
            }
        });
        // 新书推荐
        newBookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book is taken from the adapter's items, so the position matches what the
                // grid shows. The three sections pass the same feat "18" and differ only in sfea:
                // "1", "2" and "3".
                openBookDetail(newBookAdapter.getItems().get(position).getBid(),newBookAdapter.getItems().get(position).getTitle(),
                        newBookAdapter.getItems().get(position).getImgUrl(),"18","1");
            }
        });
        // 编辑精选
        qualityReviewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openBookDetail(qualityAdapter.getItems().get(position).getBid(),qualityAdapter.getItems().get(position).getTitle(),
                        qualityAdapter.getItems().get(position).getImgUrl(),"18","2");
            }
        });
        // 书籍列表
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openBookDetail(listAdapter.getItems().get(position).getBid(),listAdapter.getItems().get(position).getTitle(),
                        listAdapter.getItems().get(position).getImgUrl(),"18","3");
            }
        });
        // 开通包月
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLoggedIn() is true the user goes to the subscribe page. Otherwise they go
                // to login, which matches the "去登录" label set in initListeners.
                if (MyApplication.getInstance().isLoggedIn()) {
                    startActivity(new Intent(MonthlyPaymentActivity.this.context, MonthPaymentOpenActivity.class));
                }else {
                    startActivity(new Intent(MonthlyPaymentActivity.this.context, LoginActivity.class));
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // 显示加载
        showLoading();
        // 获取推荐书籍
        loadMonthlyBooks();

        if (MyApplication.getInstance().isLoggedIn()){
            appConfig = MyApplication.getInstance().getAppConfig();
            userNameView.setText(appConfig.getNickname());
            // Each branch below replaces this text before the method returns.
            monthlyStatusView.setText("什么时间到期");
            // Memory and disk caching are both off, so the avatar is fetched again every time the
            // page opens, even if the URL did not change.
            ImageLoader.with(MyApplication.getInstance())
                    .load(appConfig.getAvatar())
                    .centerCrop()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate()
                    .into(avatarView);
            // Only the exact flag "1" picks the open tag; null, empty or any other value gets the
            // plain tag. The expiry branch below can still switch it to the open tag.
            if (!TextUtils.isEmpty(appConfig.getMonthlyFlag()) && appConfig.getMonthlyFlag().equals("1")) {
                monthlyTagView.setBackgroundResource(R.drawable.monthly_open_tag);
            } else {
                monthlyTagView.setBackgroundResource(R.drawable.monthly_tag);
            }

            // The expiry time is a string of whole seconds. Empty or "0" means no subscription and
            // offers opening one. Any other value is multiplied by 1000 for formatDateTime's
            // milliseconds (for example "1500" becomes 1500000) and offers renewal.
            if (!TextUtils.isEmpty(appConfig.getExpireTime())) {
                if (appConfig.getExpireTime().equals("0")) {
                    monthlyStatusView.setText("开通包月，尊享特权");
                    chargeButton.setText("开通包月");
                }else {
                        // A non-zero expiry sets the open tag even when the monthly flag above was
                        // not "1".
                        monthlyTagView.setBackgroundResource(R.drawable.monthly_open_tag);
                        monthlyStatusView.setText(DateUtils.formatDateTime(context, Long.parseLong(appConfig.getExpireTime()) * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR).concat(" 到期"));
                        chargeButton.setText("续费包月");
                }
            } else {
                monthlyStatusView.setText("开通包月，尊享特权");
                chargeButton.setText("开通包月");
            }
        } else {
            userNameView.setText("尚未登录");
            monthlyStatusView.setText("开通包月，尊享特权");
            chargeButton.setText("去登录");
        }
    }

    /**
     * verify is a fresh value from NonceGenerator and key is SignUtil's signature of that same
     * value, so both must come from this one call. They are sent along with the sex channel.
     */
    private void loadMonthlyBooks() {
        Map<String, String> params = new HashMap<>();
        String verify = String.valueOf(NonceGenerator.generate());
        params.put("sex_channel", NonceGenerator.getSexChannel());
        params.put("key", SignUtil.sign(verify));
        params.put("verify", verify);

        PostRequest request = new PostRequest(Request.Method.POST, "https://api.bookstore.example/monthly.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The loading indicator is dismissed on every response, successful or not,
                        // and in the error listener too.
                        dismissLoading();
                        ApiResponse response = new ApiResponse(s);
                        // Only a successful response shows contentLayout and replaces the three
                        // lists. A failed one leaves the sections as they were.
                        if (response.isSuccess()) {
                            contentLayout.setVisibility(View.VISIBLE);
                            // 新书推荐解析
                            newBooks = RecommendedBook.parseList(response.getData().optJSONArray("b1"));
                            // Keeps at most the first three books: 7 parsed books become 3, while
                            // 2 stay 2. subList returns a view over the parsed list, not a copy.
                            newBooks = newBooks.size() > 3 ? newBooks.subList(0,3) : newBooks;
                            newBookAdapter.setItems(newBooks);
                            // 编辑精选解析
                            qualityBooks = RecommendedBook.parseList(response.getData().optJSONArray("b2"));
                            qualityBooks = qualityBooks.size() > 3 ? qualityBooks.subList(0,3) : qualityBooks;
                            qualityAdapter.setItems(qualityBooks);
                            // 书籍列表解析
                            listBooks = RecommendedBook.parseList(response.getData().optJSONArray("b3"));
                            // The book list is capped at ten rows the same way.
                            listBooks = listBooks.size() > 10 ? listBooks.subList(0,10) : listBooks;
                            listAdapter.setItems(listBooks);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError volleyError) {
                // A network error shows no message. Loading just stops, and contentLayout keeps
                // whatever visibility it had.
                dismissLoading();
            }
        });
        RequestManager.getInstance(context).add(request);
    }

    /**
     * Passes one book to BookDetailActivity under the extra keys bid, title, img_url, feat and
     * sfea. All three section click handlers go through here.
     */
    private void openBookDetail(String bid, String title, String imgUrl, String feat, String sfea) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("title", title);
        intent.putExtra("img_url", imgUrl);
        intent.putExtra("feat", feat);
        intent.putExtra("sfea", sfea);
        startActivity(intent);
    }



    /**
     * After the base handling, this re-reads AppConfig and redraws only the status text and charge
     * label, using the same expiry rules as initListeners. runOnUiThread keeps those view updates
     * on the main thread whichever thread calls this.
     */
    @Override
    public void onSessionExpired() {
        super.onSessionExpired();
        appConfig = MyApplication.getInstance().getAppConfig();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(appConfig.getExpireTime())) {
                    if (appConfig.getExpireTime().equals("0")) {
                        monthlyStatusView.setText("开通包月，尊享特权");
                        chargeButton.setText("开通包月");
                    }else {
                        monthlyStatusView.setText(DateUtils.formatDateTime(context, Long.parseLong(appConfig.getExpireTime()) * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR).concat(" 到期"));
                        chargeButton.setText("续费包月");
                    }
                } else {
                    monthlyStatusView.setText("开通包月，尊享特权");
                    chargeButton.setText("开通包月");
                }
            }
        });

    }

}
