/*
 * Shows the screen reached after a book is finished: a hint chosen from the end flag, a grid of
 * recommended books, a reward button and a share button. start packs the book id, cover URL, title
 * and end flag into the intent. initData reads them back, builds the share URL and attaches an
 * empty list to StillAdapter. initListeners then posts a signed request whose response fills
 * bookList and shows its first six entries. The change controls page through bookList six at a
 * time using pageIndex, the share button builds a ShareAction that reports to ShareCallback, and
 * onActivityResult forwards results to UMShareAPI so the share SDK can finish its flow.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.StillAdapter;

import model.HotWordBean;

import security.SignUtil;

import util.NonceGenerator;

import api.ApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.LoginActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import dd.Logger;

import network.PostRequest;
import network.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一本小说读完
 */

public class ReadingFinishActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private TextView hintView;
    private ImageView shareButton;
    private ImageView exceptionalButton;
    private ImageView changeButton;
    private TextView changeText;
    private GridView gridView;

    private String imageUrl;
    private String bookId;
    private String bookTitle;
    private String endFlag;
    private int pageIndex = 1;

    private StillAdapter adapter;
    private ShareAction shareAction;
    private UMShareListener shareListener;
    private UMImage image;
    private UMWeb webMedia;
    private List<HotWordBean> bookList;
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;

    /**
     * The extra keys used here must match the ones initData reads back: "bid", "img_url", "title"
     * and "end".
     */
    public static void start(Context mContext, String imageUrl, String bookId, String title, String end) {
        mContext.startActivity(new Intent(mContext, ReadingFinishActivity.class)
                .putExtra("bid", bookId)
                .putExtra("img_url", imageUrl)
                .putExtra("title", title)
                .putExtra("end", end));
    }

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        // Returning false lets this screen open without a logged-in user; login is asked for only
        // when the reward button is tapped.
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_readingfinish);
    }

    @Override
    protected void bindViews() {
        backButton = findViewById(R.id.navigation_back);
        titleView = findViewById(R.id.navigation_title);
        moreButton = findViewById(R.id.navigation_more);
        hintView = findViewById(R.id.tv_bookHint);
        exceptionalButton = findViewById(R.id.iv_exceptional);
        shareButton = findViewById(R.id.iv_share);
        changeButton = findViewById(R.id.iv_goodConvergeChange);
        changeText = findViewById(R.id.tv_goodConvergeChange);
        gridView = findViewById(R.id.grid_goodConverge);
        // nightMaskView is not declared in this class, so it is an inherited field that is filled
        // from this layout.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // All field setup, including the adapter and bookList, happens only inside this check.
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("img_url");
            bookId = getIntent().getStringExtra("bid");
            bookTitle = getIntent().getStringExtra("title");
            endFlag = getIntent().getStringExtra("end");
            // Without a cover URL the reward button is hidden, because the reward screen is
            // started with imageUrl.
            if (TextUtils.isEmpty(imageUrl)) {
                exceptionalButton.setVisibility(View.GONE);
            }
            // An end flag of "0" shows the still-being-written hint that asks for a reward. "1",
            // any other value, an empty string and null all show the same finished-reading hint.
            if (!TextUtils.isEmpty(endFlag) && endFlag.equals("0")) {
                hintView.setText("作者正在写作中....打赏一下吧~");
            } else if (!TextUtils.isEmpty(endFlag) && endFlag.equals("1")) {
                hintView.setText("读完啦，感谢您的阅读~");
            } else {
                hintView.setText("读完啦，感谢您的阅读~");
            }
            // bookList starts empty and is replaced by the parsed response in loadRecommendBooks.
            // The change controls test its size, so until the response arrives they only play the
            // animation, since a size of 0 is not above 6.
            bookList = new ArrayList<>();
            adapter = new StillAdapter(this, bookList);
            gridView.setAdapter(adapter);
            // The user id is appended as a "?u=" query only when present. For example, bookId
            // "42" and user id "d7" give the base followed by "42?u=d7".
            if (MyApplication.getInstance().getUid() == null) {
                shareUrl = "http://m2.books.example/".concat(bookId);
            } else {
                shareUrl = "http://m2.books.example/".concat(bookId).concat("?u=").concat(MyApplication.getInstance().getUid());
            }
            // shareTitle and shareDesc, together with shareUrl, are read only by the share branch
            // that runs when imageUrl is null.
            shareTitle = "悦读书城，精品小说从这里开始！！！";
            shareDesc = "悦读书城提供精选热门小说，包括言情小说、都市小说、玄幻小说、校园小说、穿越小说、悬疑小说、恐怖小说、灵异小说等。 \n必备小说阅读神器！";
            initTitleBar();
        }
    }

    private void initTitleBar() {
        // INVISIBLE rather than GONE keeps the overflow button's space in the title bar, so the
        // layout around it does not shift.
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(bookTitle);
    }

    @Override
    protected void initWidgets() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the adapter's current page, not bookList, so after paging a tap
                // opens the book shown in that cell. Null entries are ignored.
                if (adapter.getData().get(position) != null) {
                    Intent intent = new Intent(ReadingFinishActivity.this, BookDetailActivity.class);
                    intent.putExtra("bid", adapter.getData().get(position).getBid());
                    intent.putExtra("title", adapter.getData().get(position).getTitle());
                    intent.putExtra("img_url", adapter.getData().get(position).getImgUrl());
                    intent.putExtra("feat", "34");
                    startActivity(intent);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadingFinishActivity.this.finish();
            }
        });

        changeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 执行动画
                Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_0_360);
                // The icon spins whichever of the two change controls is tapped.
                changeButton.startAnimation(rotateAnimation);
                // The grid pages only when more than six books were loaded; with six or fewer it
                // stays as it is. pageIndex starts at 1 and rises by one per tap, so the first tap
                // asks getPage for page 1, the next for page 2, and so on.
                if (bookList.size() > 6) {
                    adapter.setData(NonceGenerator.getPage(bookList, 6, pageIndex++));
                }
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 执行动画
                Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_0_360);
                changeButton.startAnimation(rotateAnimation);
                // Same logic as the text handler above. Both controls share pageIndex, so tapping
                // either one advances the same page sequence.
                if (bookList.size() > 6) {
                    adapter.setData(NonceGenerator.getPage(bookList, 6, pageIndex++));
                }
            }
        });

        exceptionalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isLoggedIn() is true the reward screen opens; otherwise the user is sent to
                // LoginActivity.
                if (MyApplication.getInstance().isLoggedIn()) {
                    ExceptionalAndRecommendActivity.start(mContext, imageUrl, bookId);
                } else {
                    startActivity(new Intent(ReadingFinishActivity.this, LoginActivity.class));
                }

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are two share payloads. With a cover URL, the card uses the book title, a
                // short description and the cover. Without one, it uses a bundled image with
                // shareUrl, shareTitle and shareDesc.
                if (imageUrl != null) {
                    image = new UMImage(ReadingFinishActivity.this, imageUrl);
                    // The check here uses isEmpty, so an empty user id is treated as absent as
                    // well, while initData tests only for null.
                    if (TextUtils.isEmpty(MyApplication.getInstance().getUid())) {
                        shareUrl = "http://m2.books.example/".concat(bookId);
                    } else {
                        shareUrl = "http://m2.books.example/".concat(bookId).concat("?u=").concat(MyApplication.getInstance().getUid());
                    }
                    // Each share gets a new ShareCallback, which holds the activity only weakly,
                    // so a pending share result does not keep this screen in memory.
                    shareListener = new ShareCallback(ReadingFinishActivity.this);
                    webMedia = new UMWeb("www.reader.example/apk.htm");
                    webMedia.setTitle(bookTitle);//标题
                    // For a title "X", the description is "X" followed by the fixed suffix.
                    webMedia.setDescription(bookTitle.concat("，这本书还不错，我在看。"));//描述
                    webMedia.setThumb(image);
                    // Both branches offer the same six target platforms and differ only in the
                    // media they attach.
                    shareAction = new ShareAction(ReadingFinishActivity.this)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                            .withMedia(webMedia)
                            .setCallback(shareListener);
                } else {
                    image = new UMImage(ReadingFinishActivity.this, R.mipmap.plam_reading);
                    shareListener = new ShareCallback(ReadingFinishActivity.this);
                    webMedia = new UMWeb(shareUrl);
                    webMedia.setTitle(shareTitle);//标题
                    webMedia.setDescription(shareDesc);//描述
                    webMedia.setThumb(image);
                    shareAction = new ShareAction(ReadingFinishActivity.this)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                            .withMedia(webMedia)
                            .setCallback(shareListener);
                }
                // shareAction is kept in a field so that onConfigurationChanged can close the open
                // share panel.
                shareAction.open();
            }
        });
    }

    @Override
    protected void initListeners() {
        // On success the response calls adapter.setData, so adapter must already exist when the
        // reply arrives.
        loadRecommendBooks();
    }

    /**
     * 加载推荐小说
     */
    private void loadRecommendBooks() {
        Map<String, String> map = new HashMap<>();
        String nonce = String.valueOf(NonceGenerator.generate());
        map.put("key", SignUtil.sign(nonce));
        map.put("verify", nonce);
        // The request is signed: "verify" carries a fresh nonce and "key" is SignUtil.sign of that
        // same nonce, so both must come from one generate() call.
        PostRequest request = new PostRequest(Request.Method.POST, "https://apa.reader.example/chapter_last.php", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApiResponse res = new ApiResponse(response);
                        if (res.isSuccess()) {
                            // bookList is replaced by the full parsed list, so later paging works
                            // over all results and not just the first page.
                            bookList = HotWordBean.parseList(res.getDataArray());
                            List<HotWordBean> pageBookList;
                            // Only the first six books are shown at first. Ten books give
                            // subList(0, 6); four books are all shown. subList returns a view
                            // backed by bookList, not a copy.
                            if (bookList.size() >= 6) {
                                pageBookList = bookList.subList(0, 6);
                            } else {
                                pageBookList = bookList;
                            }
                            adapter.setData(pageBookList);
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request leaves the grid as it is.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        //加入请求队列
        RequestManager.getInstance(this).add(request);
    }

    /**
     * 分享回调
     */
    private static class ShareCallback implements UMShareListener {

        /**
         * get() returns null once the activity has been garbage-collected; the weak reference
         * keeps this callback from holding the screen alive.
         */
        private WeakReference<ReadingFinishActivity> activity;

        private ShareCallback(ReadingFinishActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The favorites target gets a saved message instead of the shared message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // No success toast is shown for the listed targets. Every other platform gets the
                // shared message, prefixed with its name.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.LINKEDIN
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(activity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // This uses the same exclusion list as onResult, so failures on those targets produce
            // neither a toast nor a log line.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.LINKEDIN
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(activity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Logger.debug("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel toast is shown for every platform, with no exclusion list.
            Toast.makeText(activity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to UMShareAPI lets the share SDK receive results from the platform
        // screens it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any exception from closing the panel is caught and printed, so handling the
        // configuration change continues.
        try {
            if (shareAction != null) {
                shareAction.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
