/*
 * Shows one book's detail page. The book id, title and cover come in as intent extras. The cover
 * is blurred on a worker thread to colour the header, status bar and toolbar. A signed POST to the
 * book endpoint returns the book info along with comments, in-book pictures, the author's other
 * books and book lists. The response handler stores bookInfo, builds bookShelfBean and calls
 * bindBookDetail, which fills the views and trims each list; many click handlers do nothing until
 * bookInfo is set. Adding to the shelf saves locally first, then either posts to the server or
 * asks MainActivity instances on the activity stack to refresh. A composed comment comes back
 * through request code 20012 and reloads the details.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.StillAdapter;

import adapter.BookIntroRowAdapter;
import adapter.CommentAdapter;
import adapter.OtherBookAdapter;

import cc.AppConfig;
import bean.BookInfo;
import model.CommentDetail;

import bean.BookItem;

import model.BookListItem;
import model.HotWordBean;
import model.OtherBook;

import listener.OffsetChangedListener;

import util.LoginManager;
import util.NonceGenerator;
import util.ResponseFormatter;

import cn.Prefs;

import toast.ToastUtil;
import security.SignUtil;
import manager.ActivityStack;
import cj.BookDatabase;
import api.ApiResponse;
import transform.CircleCropTransform;
import blur.ImageBlurUtil;
import dialog.DialogFactory;
import image.ImageLoader;
import bitmap.BitmapHelper;
import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;
import util.AppInfoUtil;
import dd.Logger;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.BaseActivity;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.MainActivity;
import com.ralbelio.bsread.activity.ReadActivity;
import com.ralbelio.bsread.activity.personal.PersonalMyCommentDetailActivity;
import com.ralbelio.bsread.view.ExpandableTextView;
import com.ralbelio.jframework.widget.flowlayout.FlowLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import util.NetworkUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the disclaimer toggle, shelf, read, back, picture refresh and
 * follow views share the one switch in onClick, keyed by view id. The remaining views get
 * anonymous listeners in initWidgets.
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener {

    //封面
    private ImageView bookImageView;
    //书名
    private TextView titleView;
    //额外书名，在toolbar中显示，仅滑动时显示
    private TextView titleText;
    //作者
    private TextView authorText;
    //字数
    private TextView wordsNumText;
    //价格
    private TextView prizeText;
    //连载情况
    private TextView stateText;
    //标签
    private FlowLayout tagFlowLayout;
    //最新章节
    private TextView newChapterText;
    //目录、章节的数量
    private TextView directoryText;
    //免费图片
    private ImageView freeImageView;
    //原价
    private TextView originalPriceView;
    //版权声明
    private TextView copyrightStateView;
    //版权（出版社）
    private TextView copyrightView;
    //所属包月说明
    private TextView monthExplainView;
    //创作书评图标
    private ImageView writeCommentIcon;
    //没有评论时创作书评按钮
    private TextView writeCommentText;
    //新章节开始阅读区
    private LinearLayout newChapterLayout;
    //书评区域点击事件
    private LinearLayout commentAreaLayout;
    //下载
    private TextView downloadText;
    //目录区域
    private LinearLayout bookListLayout;
    /**
     * Its offset listener, added in initWidgets, swaps the toolbar colour and title text between
     * the expanded and collapsed header states.
     */
    private AppBarLayout appBarLayout;
    //书评列表
    private ListView commentListView;
    //书评数据
    private List<CommentDetail> comments;
    //书评适配器
    private CommentAdapter commentAdapter;
    //本书中书里图列表
    private GridView stillGridView;
    //书里图适配器
    private StillAdapter stillAdapter;
    //书里图数据
    private List<HotWordBean> stills;
    //换一批
    private ImageView stillChangeIcon;
    /**
     * Together with stillChangeIcon, routed to the shared onClick, where a tap swaps the shown
     * in-book pictures when the full list is long enough.
     */
    private TextView stillChangeText;
    //书籍其他内容
    private List<OtherBook> otherBooks;
    /**
     * Receives at most three entries of otherBooks, because bindBookDetail trims the list before
     * handing it over.
     */
    private OtherBookAdapter otherBookAdapter;
    private ListView otherBookListView;
    //底部“作者其他书籍”的大布局
    private LinearLayout otherBookLayout;
    //更多推荐内容
    private List<BookListItem> bookListItems;
    /**
     * Receives at most three entries, because bindBookDetail cuts bookListItems itself down to its
     * first three.
     */
    private BookIntroRowAdapter bookListAdapter;
    private ListView bookListView;
    //简介（折叠文本view）
    private ExpandableTextView expandText;
    //免责声明布局（免责声明、展开、隐藏在这个布局内）
    private LinearLayout disclaimerLayout;
    //“展开”按钮
    private TextView spreadText;
    //“加入书架”按钮
    private TextView addToShelfText;
    //“阅读”按钮
    private TextView readBookText;
    /**
     * Tapping it opens the reward screen only when the device is online and the user is logged in;
     * otherwise it shows a toast or the login screen.
     */
    private LinearLayout layoutReward;
    /**
     * Tapping it opens the fan list, but only after bookInfo has loaded with a non-empty title.
     */
    private LinearLayout fansLayout;

    /**
     * Turns share outcomes into toasts. It holds the activity only through a weak reference, so a
     * share callback that arrives late does not by itself keep the activity in memory.
     */
    private static class ShareListener implements UMShareListener {

        /**
         * Cleared by the garbage collector once nothing else holds the activity; each callback
         * reads it again with get().
         */
        private WeakReference<BookDetailActivity> activityRef;

        private ShareListener(BookDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Saving to favourites is matched by the enum's name string and gets its own
            // "collected" toast instead of the "shared" one.
            if (share_media.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activityRef.get(), share_media + " 收藏成功啦",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Only platforms outside this set of excluded targets get a success toast; a
                // result on any of the listed ones passes silently.
                if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                        && share_media != SHARE_MEDIA.EMAIL
                        && share_media != SHARE_MEDIA.FLICKR
                        && share_media != SHARE_MEDIA.FOURSQUARE
                        && share_media != SHARE_MEDIA.TUMBLR
                        && share_media != SHARE_MEDIA.POCKET
                        && share_media != SHARE_MEDIA.PINTEREST

                        && share_media != SHARE_MEDIA.LINKEDIN
                        && share_media != SHARE_MEDIA.INSTAGRAM
                        && share_media != SHARE_MEDIA.GOOGLEPLUS
                        && share_media != SHARE_MEDIA.YNOTE
                        && share_media != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(activityRef.get(), share_media + " 分享成功啦",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Uses the same excluded set as onResult, so a failure on one of those platforms
            // produces neither a toast nor a log line.
            if (share_media != SHARE_MEDIA.MORE && share_media != SHARE_MEDIA.SMS
                    && share_media != SHARE_MEDIA.EMAIL
                    && share_media != SHARE_MEDIA.FLICKR
                    && share_media != SHARE_MEDIA.FOURSQUARE
                    && share_media != SHARE_MEDIA.TUMBLR
                    && share_media != SHARE_MEDIA.POCKET
                    && share_media != SHARE_MEDIA.PINTEREST

                    && share_media != SHARE_MEDIA.LINKEDIN
                    && share_media != SHARE_MEDIA.INSTAGRAM
                    && share_media != SHARE_MEDIA.GOOGLEPLUS
                    && share_media != SHARE_MEDIA.YNOTE
                    && share_media != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(activityRef.get(), share_media + " 分享失败啦", Toast.LENGTH_SHORT).show();
                // The throwable may be null, so its message is logged only when one is present.
                if (throwable != null) {
                    Logger.debug("throw", "throw:" + throwable.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Cancellation toasts on every platform, with no exclusion list, unlike the result and
            // error callbacks.
            Toast.makeText(activityRef.get(), share_media + " 分享取消了",
                    Toast.LENGTH_SHORT).show();
        }
    }


    //顶部TopView
    private View topView;
    //bid
    private String bookId;
    //bookTitle
    private String bookTitle;
    //封面地址
    private String coverUrl;
    //服务器时间
    private String serverDate;

    //bookInfo bean
    private BookInfo bookInfo;

    /**
     * Scrolled to the top in initData and scrolled fully down after the disclaimer is expanded.
     */
    private NestedScrollView scrollView;
    /**
     * feat, sfea and bzid come from the launching intent. Each is added to the detail request only
     * when non-empty, and feat and sfea are also forwarded to the reader and catalog screens.
     */
    private String feat = "";
    private String sfea = "";
    private String bzid = "";

    /**
     * ptype, posi and sposi are sent by reportBookClick from initListeners. The report goes out
     * only when ptype is non-empty and the device is connected.
     */
    private String ptype = "";
    private String posi = "";
    private String sposi = "";

    //搜索词
    private String searchWord = "";

    private String jump = "";

    //网页分享
    private ShareAction shareAction;
    /**
     * Rebuilt on every share-button tap, either from bookInfo or from the default title and
     * description.
     */
    private UMWeb webShareContent;
    /**
     * initData sets it to a generic link; at share time it is replaced with a per-book link
     * whenever bookInfo exists.
     */
    private String shareUrl;
    private UMImage shareImage;
    /**
     * A new ShareListener is created on every tap and attached to the new ShareAction.
     */
    private UMShareListener shareListener;
    /**
     * Fallback title and description for shares made before the detail response has arrived.
     */
    private String defaultShareTitle;
    private String defaultShareDesc;

    /**
     * Tapping it opens bookInfo's web url when one is present, and otherwise shows followDialog.
     */
    private FrameLayout followWeChatLayout;
    /**
     * Built once in bindViews from an inflated layout. Its close icon and copy button go to the
     * shared onClick, which only shows or dismisses it.
     */
    private Dialog followDialog;
    //关闭关注微信对话框
    private ImageView dismissIcon;
    private TextView followOneText;
    private TextView followTwoText;
    private Button copyWeChatButton;

    private String pendingTitle = "";
    //添加到书架需要的模型
    private BookItem bookShelfBean;
    /**
     * Both colours start transparent in initData. loadCoverAndPalette replaces toolbarColor with a
     * colour taken from the cover. The offset listener paints statusBarColor when expanded and
     * toolbarColor when collapsed.
     */
    private int toolbarColor;
    private int statusBarColor;
    private Toolbar toolbar;
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView shareButton;
    /**
     * The stack returned by ActivityStack in initData. After a shelf add it is scanned for
     * MainActivity instances so their bookshelf refreshes.
     */
    private Stack<BaseActivity> activityStack;
    private LinearLayout readBookWord;
    /**
     * After each picture refresh it is passed to NonceGenerator.pickRandom together with the count
     * 4 and then incremented, so every tap passes a new value.
     */
    private int pageIndex = 1;


    /**
     * Returning false lets the page open without a signed-in user. Download and reward check login
     * themselves before going further.
     */
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks RequestManager to cancel all its pending requests once the page is destroyed, so
        // queued detail, shelf or report calls are abandoned with it.
        RequestManager.getInstance(this).cancelAll();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_book_detail);
    }

    /**
     * Looks up every view from activity_book_detail and builds followDialog. initData and
     * initWidgets use these fields, so they stay null until this has run.
     */
    @Override
    protected void bindViews() {
        //打赏
        layoutReward = (LinearLayout) findViewById(R.id.llReward);
        //粉丝
        fansLayout = (LinearLayout) findViewById(R.id.llFans);
        //去评论
        writeCommentText = (TextView) findViewById(R.id.tvWriteComment);
        //书评区域点击事件
        commentAreaLayout = (LinearLayout) findViewById(R.id.llCommentArea);
        //下载
        downloadText = (TextView) findViewById(R.id.tvDownload);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        shareButton = (ImageView) findViewById(R.id.navigation_share);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        topView = findViewById(R.id.view_top);

        //封面
        bookImageView = (ImageView) findViewById(R.id.img_book);
        //书名
        titleView = (TextView) findViewById(R.id.tv_title);
        //作者
        authorText = (TextView) findViewById(R.id.tv_author);
        //字数
        wordsNumText = (TextView) findViewById(R.id.tv_words_num);
        //价格
        prizeText = (TextView) findViewById(R.id.tv_prize);
        //连载状态
        stateText = (TextView) findViewById(R.id.tv_state);
        //标签
        tagFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        //最新连载的章节
        newChapterText = (TextView) findViewById(R.id.tv_new_chapter);
        //目录书籍章节的数目
        directoryText = (TextView) findViewById(R.id.tv_directory);
        //免费图片
        freeImageView = (ImageView) findViewById(R.id.img_free);
        //原价
        originalPriceView = (TextView) findViewById(R.id.tv_originalPrize);
        //版权声明
        copyrightStateView = (TextView) findViewById(R.id.tv_copyrightState);
        //版权（出版社）
        copyrightView = (TextView) findViewById(R.id.tv_copyright);
        //包月说明
        monthExplainView = (TextView) findViewById(R.id.tv_monthExplain);

        //创作书评
        writeCommentIcon = (ImageView) findViewById(R.id.ivWriteComment);
        //新章节开始阅读区(大布局)
        newChapterLayout = (LinearLayout) findViewById(R.id.llNewChapter);
        //目录区域
        bookListLayout = (LinearLayout) findViewById(R.id.LL_bookList);
        //书评列表
        commentListView = (ListView) findViewById(R.id.lv_comment);
        //本书中书里图列表
        stillGridView = (GridView) findViewById(R.id.grid_still);
        //书里图“换一换”按钮
        stillChangeText = (TextView) findViewById(R.id.tv_still_change);
        stillChangeIcon = (ImageView) findViewById(R.id.iv_still_change);
        //本书“作者其他书籍”的内容列表
        otherBookListView = (ListView) findViewById(R.id.authorOtherBook_lv);
        otherBookLayout = (LinearLayout) findViewById(R.id.dataOtherBook_LL);
        //“更多推荐”内容列表
        bookListView = (ListView) findViewById(R.id.lv_more_book);
        //底部免责声明所在的布局
        disclaimerLayout = (LinearLayout) findViewById(R.id.BookDisclaimerMessage_LL);
        //“展开”按钮
        spreadText = (TextView) findViewById(R.id.spreadTV);
        //“加入书架”按钮
        addToShelfText = (TextView) findViewById(R.id.addBookToBookCase_tv);
        //“阅读”按钮
        readBookText = (TextView) findViewById(R.id.readBook_TV);
        followWeChatLayout = (FrameLayout) findViewById(R.id.fl_follow_GuijjWeChat);

        //创建关注微信对话框
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_follow_wechat, null);
        dismissIcon = (ImageView) view.findViewById(R.id.iv_dismiss_follow_dialog);
        followOneText = (TextView) view.findViewById(R.id.tv_follow_one);
        followTwoText = (TextView) view.findViewById(R.id.tv_follow_two);
        copyWeChatButton = (Button) view.findViewById(R.id.bt_copyToWeChat);
        // Created once here and reused; the close icon and the follow layout only dismiss or show
        // this same instance.
        followDialog = DialogFactory.create(this, view, DialogFactory.DialogPosition.CENTER);

        // The introduction view sits inside the expand_text container, so it is looked up through
        // that container rather than from the activity root.
        expandText = (ExpandableTextView) findViewById(R.id.expand_text)
                .findViewById(R.id.expand_text_view);

        // nightMaskView is not declared in this class, so the field belongs to a superclass.
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        activityStack = ActivityStack.getInstance().getActivities();
        // getStringExtra returns null for an absent extra, which overwrites the empty-string
        // defaults of feat, sfea, bzid, ptype and the rest. Later checks use TextUtils.isEmpty,
        // which treats null and empty alike.
        if (getIntent() != null) {
            bookId = getIntent().getStringExtra("bid");
            bookTitle = getIntent().getStringExtra("title");
            coverUrl = getIntent().getStringExtra("img_url");
            feat = getIntent().getStringExtra("feat");
            sfea = getIntent().getStringExtra("sfea");
            bzid = getIntent().getStringExtra("bzid");
            ptype = getIntent().getStringExtra("ptype");
            posi = getIntent().getStringExtra("posi");
            sposi = getIntent().getStringExtra("sposi");
            searchWord = getIntent().getStringExtra("search_word");
            jump = getIntent().getStringExtra("jump");
        }
        //设置状态栏
        useStatusBar = false;
        // Both colours start transparent, so the header shows through until loadCoverAndPalette
        // picks a colour from the cover.
        statusBarColor = ContextCompat.getColor(this, R.color.transparent);
        toolbarColor = ContextCompat.getColor(this, R.color.transparent);
        // Uses bookTitle read from the intent just above. The large title shows the book name,
        // while the toolbar text starts as a fixed caption.
        initTitleBar();

        // Starts the content at the top of the scroll view.
        scrollView.smoothScrollTo(0, 0);
        //书里图列表以及adapter
        stills = new ArrayList<>();
        stillAdapter = new StillAdapter(this, stills);
        stillGridView.setAdapter(stillAdapter);

        //书评列表及adapter
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, comments);
        commentListView.setAdapter(commentAdapter);

        //本书“作者其它书籍”内容列表及adapter
        otherBooks = new ArrayList<>();
        otherBookAdapter = new OtherBookAdapter(this, otherBooks);
        otherBookListView.setAdapter(otherBookAdapter);

        //更多推荐内容列表及adapter
        bookListItems = new ArrayList<>();
        bookListAdapter = new BookIntroRowAdapter(this, bookListItems);
        bookListView.setAdapter(bookListAdapter);

        // This link is used by the share button when bookInfo has not arrived yet; a missing
        // user id gets a fixed u value.
        if (MyApplication.getInstance().getUid() == null) {
            shareUrl = "http://a.ads.example/ad/b.htm?u=339&o=1&t=1";
        } else {
            shareUrl = "http://a.ads.example/ad/b.htm?u=".concat(MyApplication.getInstance().getUid()).concat("&o=1&t=1");
        }

        // Defaults for the share button, used while bookInfo is still null.
        defaultShareTitle = "示例阅读，精品小说从这里开始！！！";
        defaultShareDesc = "示例阅读提供精选热门小说，包括言情小说、都市小说、玄幻小说、校园小说、穿越小说、悬疑小说、恐怖小说、灵异小说等。 \n必备小说阅读神器！";
    }

    //初始化标题栏
    private void initTitleBar() {
        // The more button keeps its space but is invisible, while the share button is removed from
        // layout altogether.
        moreButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.GONE);
        titleView.setText(bookTitle);
        titleText.setText("书籍详情");
    }

    //初始化View
    @Override
    protected void initWidgets() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //友盟分享
                if (bookInfo != null) {
                    // The thumbnail comes from the book's cover url once bookInfo is known.
                    shareImage = new UMImage(BookDetailActivity.this, bookInfo.getCoverUrl());
                    // With book info the share points at this book, with the user id appended as
                    // u when there is one; otherwise a generic app share is built from the
                    // defaults set in initData.
                    if (TextUtils.isEmpty(MyApplication.getInstance().getUid())) {
                        shareUrl = "http://m2.share.example/".concat(bookInfo.getBookId());
                    } else {
                        shareUrl = "http://m2.share.example/".concat(bookInfo.getBookId()).concat("?u=").concat(MyApplication.getInstance().getUid());
                    }
                    // A fresh listener and a fresh UMWeb are built per tap, so each share carries
                    // the current url and title.
                    shareListener = new ShareListener(BookDetailActivity.this);
                    webShareContent = new UMWeb(shareUrl);
                    webShareContent.setTitle(bookInfo.getTitle());
                    webShareContent.setDescription(bookInfo.getIntro());
                    webShareContent.setThumb(shareImage);
                    // Offers the same six targets in both branches; only the media content
                    // differs.
                    shareAction = new ShareAction(BookDetailActivity.this).
                            setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                                    SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withMedia(webShareContent)
                            .setCallback(shareListener);
                } else {
                    // Uses the bundled share image, because no cover url is known yet.
                    shareImage = new UMImage(BookDetailActivity.this, R.drawable.share_img);
                    shareListener = new ShareListener(BookDetailActivity.this);
                    webShareContent = new UMWeb(shareUrl);
                    webShareContent.setTitle(defaultShareTitle);
                    webShareContent.setDescription(defaultShareDesc);
                    webShareContent.setThumb(shareImage);
                    shareAction = new ShareAction(BookDetailActivity.this).
                            setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                                    SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withMedia(webShareContent)
                            .setCallback(shareListener);
                }
                // Opens the share panel built by whichever branch ran. onConfigurationChanged
                // closes it again.
                shareAction.open();
            }
        });
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download requires login. Without it the login screen opens, and the download
                // screen is not opened afterwards by this handler.
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(BookDetailActivity.this, BookDownloadActivity.class);
                    intent.putExtra("bid", bookId);
                    intent.putExtra("title", bookTitle);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(BookDetailActivity.this, LoginActivity.class));
                }

            }
        });

        //打赏
        layoutReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked first, so an offline user sees the toast whatever the
                // login state.
                if (!NetworkUtil.isConnected(BookDetailActivity.this)) {
                    ToastUtil.show(MyApplication.getInstance(), "网络无法连接");
                } else {
                    // When isLoggedIn() is false, the login screen opens instead of the reward
                    // screen.
                    if (MyApplication.getInstance().isLoggedIn()) {
                        // context is not declared here, so it comes from a superclass. The cover
                        // url and book id passed on are the values from the intent or from the
                        // detail response.
                        ExceptionalAndRecommendActivity.start(context, coverUrl, bookId);
                    } else {
                        startActivity(new Intent(BookDetailActivity.this, LoginActivity.class));
                    }
                }
            }
        });

        //去粉丝页
        fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isConnected(BookDetailActivity.this)) {
                    ToastUtil.show(MyApplication.getInstance(), "网络无法连接");
                } else {
                    // The fan list needs the loaded title and author, so the tap does nothing
                    // before the detail response or when the title is empty.
                    if (bookInfo != null && !TextUtils.isEmpty(bookInfo.getTitle())) {
                        FanListActivity.start(BookDetailActivity.this, bookId, coverUrl, bookInfo.getTitle(), bookInfo.getAuthor());
                    }
                }
            }
        });

        //创作书评
        writeCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 20012 is matched in onActivityResult, where RESULT_OK shows the
                // loading state and requests the details again so new comments appear.
                Intent intent = new Intent(context, ComposeCommentActivity.class);
                intent.putExtra("bid", bookId);
                startActivityForResult(intent, 20012);
            }
        });

        // Same launch as the icon, with the same request code, so either entry point triggers the
        // same reload.
        writeCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ComposeCommentActivity.class);
                intent.putExtra("bid", bookId);
                startActivityForResult(intent, 20012);
            }
        });

        commentAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bookInfo is null until the detail response arrives. The catch turns any
                // exception from this call into a printed trace, and the tap then does nothing.
                try {
                    BookCommentAreaActivity.start(context, coverUrl, bookId, bookTitle, bookInfo.getAuthor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // These three views are handled by the shared onClick switch below.
        backButton.setOnClickListener(this);
        spreadText.setOnClickListener(this);
        readBookText.setOnClickListener(this);

        //书评列表点击事件
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果点击的是最后一个foot
                if (position != comments.size()) {
                    Intent intent;
                    intent = new Intent(BookDetailActivity.this, PersonalMyCommentDetailActivity.class);
                    intent.putExtra("comment_data", (Serializable) commentAdapter.getItem(position));
                    startActivity(intent);
                }
            }
        });
        //点击编辑新章节开始阅读布局，可进去阅读
        newChapterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookInfo != null) {
                    // Reading needs the book status, so the tap waits for bookInfo. feat and sfea
                    // travel along with it.
                    ReadActivity.startWithFeature(BookDetailActivity.this, bookId, bookTitle, false, coverUrl, true, String.valueOf(bookInfo.getStatus()), feat, sfea);
                }
            }
        });
        //点击编辑目录布局进去看到目录
        bookListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookInfo != null) {
                    // The whole BookInfo is passed as an extra, together with feat and sfea.
                    startActivity(new Intent(context, BookCatalogActivity.class).putExtra("bookInfoBean", bookInfo).putExtra("feat", feat).putExtra("sfea", sfea));
                }
            }
        });
        // Icon, text and shelf button all go to the shared onClick.
        stillChangeIcon.setOnClickListener(this);
        stillChangeText.setOnClickListener(this);
        addToShelfText.setOnClickListener(this);
        //本书中书里图“换一换”GridView的item的点击事件
        stillGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转详情页面
                if (stillAdapter.getData().get(position) != null) {
                    // Opens another detail page on top of this one for the tapped picture's book,
                    // passing feat 25.
                    openBookDetailWithFeat(stillAdapter.getData().get(position).getBookId(), stillAdapter.getData().get(position).getTitle(), stillAdapter.getData().get(position).getCoverUrl(), "25");
                }
            }
        });
        //本书中“作者其他书籍”ListView的item的点击事件
        otherBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转详情页面
                if (otherBookAdapter.getData().get(position) != null) {
                    // Same as the picture grid, but passing feat 33.
                    openBookDetailWithFeat(otherBookAdapter.getData().get(position).getBookId(), otherBookAdapter.getData().get(position).getTitle(), otherBookAdapter.getData().get(position).getCoverUrl(), "33");
                }
            }
        });
        //“更多推荐”监听事件
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Book lists open in BookListContentActivity with type bl and feat 26 instead of a
                // detail page.
                if (bookListAdapter.getData().get(position) != null) {
                    Intent intent = new Intent(BookDetailActivity.this, BookListContentActivity.class);
                    intent.putExtra("id", bookListAdapter.getData().get(position).getId());
                    intent.putExtra("type", "bl");
                    intent.putExtra("feat", "26");
                    startActivity(intent);
                }
            }
        });

        //监听AppBarLayout滚动事件
        appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state) {
                // Any other offset state leaves the toolbar colour and title unchanged.
                if (state == OffsetState.EXPANDED) {
                    toolbar.setBackgroundColor(statusBarColor);
                    titleText.setText("书籍详情");
                } else if (state == OffsetState.COLLAPSED) {
                    toolbar.setBackgroundColor(toolbarColor);
                    titleText.setText(bookTitle);
                }
            }
        });
        monthExplainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookDetailActivity.this, MonthPaymentOpenActivity.class));
            }
        });
        // The follow layout, the dialog's copy button and its close icon all go to the shared
        // onClick.
        followWeChatLayout.setOnClickListener(this);
        copyWeChatButton.setOnClickListener(this);
        dismissIcon.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Blurs the cover immediately only when the intent supplied both title and cover. When
        // both are empty, the detail response fills them in and loads the cover. When only one is
        // given, neither path loads it.
        if (!TextUtils.isEmpty(bookTitle) && !TextUtils.isEmpty(coverUrl)) {
            //设置顶部图片的高斯模糊
            loadCoverAndPalette();
        }
        //请求数据并设置到UI上
        requestBookDetail(bookId);
        // The detail request always goes out. The click report also needs a connection and a
        // non-empty ptype.
        if (NetworkUtil.isConnected(context) && !TextUtils.isEmpty(ptype)) {
            reportBookClick(ptype, posi, sposi, bookId);
        }
    }

    @Override
    public void onSessionExpired() {
        super.onSessionExpired();
        // After the superclass handles the expired session, the shelf button text is set on the UI
        // thread if the local database already holds this book.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BookDatabase.getInstance().isAdded(bookId)) {
                    addToShelfText.setText("已加入");
                }
            }
        });
    }

    //设置顶部图片的高斯模糊
    private void loadCoverAndPalette() {
        //初始化一个线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // get() blocks until the image arrives, so the download and blur run on a plain
                // worker thread, and view changes are posted back with runOnUiThread.
                Bitmap bitmap = null;
                try {
                    //封面图片
                    bitmap = ImageLoader
                            .with(MyApplication.getInstance())
                            .load(coverUrl)
                            .asBitmap().centerCrop().into(300, 200)
                            .get();

                    // The cover is center-cropped to 300 by 200 and blurred with radius 50. If
                    // loading throws, bitmap stays null and is still passed on, and the catch-all
                    // below absorbs whatever the palette step then throws.
                    bitmap = ImageBlurUtil.blur(bitmap, 50, false);
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                //解析图片，获取主色调，应用于状态栏和toolbar
                try {
                    // Extracts colour swatches from the blurred bitmap while still off the main
                    // thread.
                    final BitmapHelper helper = BitmapHelper.from(bitmap).generate();
                    // A final copy, so the UI runnable can capture the bitmap.
                    final Bitmap uiBitmap = bitmap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //设置顶部BookTopView背景为高斯模糊后的变色图片
                            topView.setBackgroundDrawable(new BitmapDrawable(uiBitmap));
                            //暗色调
                            final BitmapHelper.ColorSwatch darkSwatch = helper.getDarkSwatch();
                            // The dark swatch is preferred. Its raw colour becomes toolbarColor,
                            // while the system bars get a ten percent darker shade from
                            // darkenColor.
                            if (darkSwatch != null) {
                                toolbarColor = darkSwatch.getColor();
                                Logger.debug(logTag,"暗色调"+toolbarColor);
                                // Window bar colours can only be set from Lollipop on, so older
                                // devices keep their defaults.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Window window = getWindow();
                                    // In night mode the status bar colour is left alone. The
                                    // navigation bar is tinted either way.
                                    if (!Prefs.getInstance().getBoolean("isNight", false)) {
                                        //顶部状态栏颜色
                                        window.setStatusBarColor(darkenColor(darkSwatch.getColor()));
                                    }
                                    //底部状态栏颜色
                                    window.setNavigationBarColor(darkenColor(darkSwatch.getColor()));
                                }
                                //普通色调
                            } else {
                                // Fallback to the first swatch in the list. In this branch
                                // toolbarColor itself is the darkened colour, not the raw one.
                                List<BitmapHelper.ColorSwatch> swatches = helper.getSwatches();
                                if (swatches.size() > 0) {
                                    BitmapHelper.ColorSwatch swatch = swatches.get(0);
                                    if (swatch != null) {
                                        toolbarColor = darkenColor(swatch.getColor());
                                        Logger.error(logTag,"普通色调"+toolbarColor);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            Window window = getWindow();
                                            if (!Prefs.getInstance().getBoolean("isNight", false)) {
                                                window.setStatusBarColor(darkenColor(swatch.getColor()));
                                            }
                                            window.setNavigationBarColor(darkenColor(swatch.getColor()));
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

        // Loaded separately on the main thread into the round cover view, with a placeholder shown
        // until the image arrives.
        ImageLoader.with(MyApplication.getInstance())
                .load(BookDetailActivity.this.coverUrl)
                .crossFade()
                .placeholder(R.drawable.img_book)
                .centerCrop()
                .transform(new CircleCropTransform(context))
                .into(bookImageView);
    }

    //请求书籍详情信息
    private void requestBookDetail(String bookId) {
        PostRequest request;
        Map<String, String> params = new HashMap<>();
        // A fresh nonce is signed with SignUtil. Both go out as verify and key, so each request
        // carries its own pair.
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        params.put("bid", bookId);
        // uid is included only when isLoggedIn() is true.
        if (MyApplication.getInstance().isLoggedIn()) {
            params.put("uid", MyApplication.getInstance().getUid());
        }
        params.put("key", key);
        params.put("verify", verify);
        params.put("sex_channel", NonceGenerator.getSexChannel());
        // Every request built in this class sends source 2.
        params.put("source", "2");
        if (!TextUtils.isEmpty(feat)) {
            params.put("feat", feat);
        }
        if (!TextUtils.isEmpty(sfea)) {
            params.put("sfea", sfea);
        }
        if (!TextUtils.isEmpty(bzid)) {
            params.put("bzid", bzid);
        }
        //打印请求
        Logger.debug(logTag, "http请求地址:https://api.reader.example/book.php\nhttp请求数据:" + params.toString());
        request = new PostRequest(Request.Method.POST, "https://api.reader.example/book.php", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.debug(logTag, "返回数据 --》 " + ResponseFormatter.format(response));
                        // hideLoading runs on success and on error alike. showLoading is called
                        // only from onActivityResult, before a reload.
                        ApiResponse result = new ApiResponse(response);
                        hideLoading();
                        if (result.isSuccess()) {
                            JSONObject data = result.getData();
                            try {
                                // book_info is required. A missing key throws JSONException, the
                                // catch prints it, and nothing is bound.
                                bookInfo = BookInfo.parse(data.getJSONObject("book_info"));
                                //添加到书架需要的模型
                                bookShelfBean = new BookItem();
                                bookShelfBean.setTitle(bookInfo.getTitle());
                                bookShelfBean.setBookId(bookInfo.getBookId());
                                bookShelfBean.setCoverUrl(bookInfo.getCoverUrl());
                                bookShelfBean.setStatus(String.valueOf(bookInfo.getStatus()));
                                bookShelfBean.setType(String.valueOf(bookInfo.getType()));
                                // Only when the intent gave neither title nor cover does the
                                // response supply both and start the blur and cover load.
                                if (TextUtils.isEmpty(bookTitle) && TextUtils.isEmpty(coverUrl)) {
                                    bookTitle = bookInfo.getTitle();
                                    coverUrl = bookInfo.getCoverUrl();
                                    loadCoverAndPalette();
                                }
                                //书评列表
                                if (!TextUtils.isEmpty(data.optString("book_cmt"))){
                                    comments = CommentDetail.parseList(data.getJSONArray("book_cmt"));
                                }

                                // book_still and book_list are read with getJSONArray, so a
                                // missing key throws here and skips the rest of the block,
                                // including bindBookDetail.
                                stills = HotWordBean.parseList(data.getJSONArray("book_still"));
                                bookListItems = BookListItem.parseList(data.getJSONArray("book_list"));
                                // data_other decides both the data and whether the whole
                                // author-books section is shown. When it is absent, otherBooks
                                // keeps its earlier contents.
                                if (!TextUtils.isEmpty(data.optString("data_other"))) {
                                    otherBookLayout.setVisibility(View.VISIBLE);
                                    otherBooks = OtherBook.parseList(data.getJSONArray("data_other"));
                                } else {
                                    otherBookLayout.setVisibility(View.GONE);
                                }
                                //将数据设置到UI上
                                bindBookDetail();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-success reply is only logged; the page keeps whatever it
                            // showed before.
                            Logger.debug(logTag, result.getCode() + "  -- > " + result.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Logger.error(logTag, ErrorUtils.getMessage(error));
            }
        }) {
            // Parsing is overridden to capture the server's Date header, used for the free window
            // in bindBookDetail, and then decodes the body as UTF-8.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse raw) {
                try {
                    // Get server timestamp
                    Map<String, String> headers = raw.headers;
                    // serverDate stays null when the response has no Date header.
                    serverDate = headers.get("Date");
                    String result = new String(raw.data, "UTF-8");
                    Logger.error(logTag, serverDate);
                    // Cache headers are still derived by Volley's HttpHeaderParser, as in the
                    // default string parsing.
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(raw));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }

            }
        };


        RequestManager.getInstance(this).add(request);
    }

    //绑定数据显示到UI
    private void bindBookDetail() {
        // Relies on bookInfo, comments, stills, otherBooks and bookListItems having been set by
        // the response handler, its only caller.
        authorText.setText(bookInfo.getAuthor());
        //字数
        wordsNumText.setText(NonceGenerator.formatNumber(bookInfo.getWords()));
        copyrightView.setText(TextUtils.isEmpty(bookInfo.getCopyright()) ? "示例阅读" : bookInfo.getCopyright());
        //免责声明中的出版社
        copyrightStateView.setText(String.format(getString(R.string.Disclaimer), TextUtils.isEmpty(bookInfo.getCopyright()) ?
                "示例阅读" : bookInfo.getCopyright()));
        // Server time is preferred over the device clock for the free window. If the Date header
        // cannot be parsed, the device time taken here stays in use.
        long dateTime = System.currentTimeMillis();
        try {
            // Uses the HTTP Date header layout, parsed with Locale.US so the English day and month
            // names match.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            Date date = sdf.parse(serverDate);
            dateTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //限时免费
        if (bookInfo.getFreeStart() * 1000L - dateTime < 0 && bookInfo.getFreeEnd() * 1000L - dateTime > 0) {
            // Inside the window, free type 1 or VIP-free shows the free badge with the original
            // price struck through. Free type 0 with price mode 1 shows the special-price badge.
            // Any other combination sets no price text here.
            if (bookInfo.getFreeType() == 1 || bookInfo.getVipFree() == 1) {
                prizeText.setText(bookInfo.getPrice().concat("书币/千字"));
                String originalPrize = bookInfo.getOriginalPrice();
                freeImageView.setImageResource(R.drawable.book_free);
                originalPriceView.setText(originalPrize);
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                freeImageView.setVisibility(View.VISIBLE);
                originalPriceView.setVisibility(View.VISIBLE);
            } else if (bookInfo.getFreeType() == 0 && bookInfo.getPriceMode() == 1) {
                prizeText.setText(bookInfo.getPrice().concat("书币/千字"));
                String originalPrize = bookInfo.getOriginalPrice();
                freeImageView.setImageResource(R.drawable.book_tejia);
                originalPriceView.setText(originalPrize);
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                freeImageView.setVisibility(View.VISIBLE);
                originalPriceView.setVisibility(View.VISIBLE);
            }
        } else if (bookInfo.getVipFree() == 1) {
            prizeText.setText(bookInfo.getPrice().concat("书币/千字"));
            String originalPrize = bookInfo.getOriginalPrice();
            freeImageView.setImageResource(R.drawable.book_free);
            originalPriceView.setText(originalPrize);
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            freeImageView.setVisibility(View.VISIBLE);
            originalPriceView.setVisibility(View.VISIBLE);
        } else {
            // Without any discount the original price stands alone, and both the badge and the
            // struck price are hidden.
            prizeText.setText(bookInfo.getOriginalPrice().concat("书币/千字"));
            freeImageView.setVisibility(View.GONE);
            originalPriceView.setVisibility(View.GONE);
        }

        // The special flag overrides the price text with yuan amounts. A discount price other than
        // empty or 0.00 is shown next to the struck yuan price; otherwise only the yuan price is
        // shown.
        if (bookInfo.getSpecialFlag() == 1) {
            if (!TextUtils.isEmpty(bookInfo.getDiscountPrice()) && !bookInfo.getDiscountPrice().equals("0.00")) {
                originalPriceView.setText(bookInfo.getYuanPrice().concat("元"));
                originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originalPriceView.setVisibility(View.VISIBLE);
                prizeText.setText(bookInfo.getDiscountPrice().concat("元"));
            } else {
                prizeText.setText(bookInfo.getYuanPrice().concat("元"));
            }
        }

        // Status 1 shows as finished in orange; any other value shows as ongoing in blue.
        if (bookInfo.getStatus() == 1) {
            stateText.setText("已完结");
            stateText.setTextColor(ContextCompat.getColor(this, R.color.carrot_orange));
        } else {
            stateText.setText("连载中");
            stateText.setTextColor(ContextCompat.getColor(this, R.color.picton_blue));
        }
        //设置标签的状态
        if (bookInfo.getMonthType() == 1) {
            //图片封面显示单独按月
            freeImageView.setImageResource(R.drawable.detail_status_bg_month_free);
            freeImageView.setVisibility(View.VISIBLE);
        }

        /**
         * 显示单独按月
         */
        AppConfig appConfig = MyApplication.getInstance().getAppConfig();
        // The explanation appears only for monthly books. Config flag 1 and flag 0 pick different
        // texts. A missing config, any other flag, or a non-monthly book hides the view but keeps
        // its space.
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getFlag()) && appConfig.getFlag().equals("1") && bookInfo.getMonthType() == 1) {
            monthExplainView.setVisibility(View.VISIBLE);
            monthExplainView.setText("包月书籍在线免费读");
        } else if (appConfig != null && !TextUtils.isEmpty(appConfig.getFlag()) && appConfig.getFlag().equals("0") && bookInfo.getMonthType() == 1) {
            monthExplainView.setVisibility(View.VISIBLE);
            monthExplainView.setText("开通包月,包月书籍在线免费读");
        } else {
            monthExplainView.setVisibility(View.INVISIBLE);
        }

        expandText.setText(bookInfo.getIntro());

        //标签需要绑定,判断和添加数据到TagLayout,最多显示4个
        tagFlowLayout.removeAllViews();
        // Tags are comma separated. For example, a,b,c,d,e splits into five parts, and only the
        // first four become views.
        final String[] tags = bookInfo.getTags().split(",");

        for (int i = 0; i < tags.length; i++) {
            // Stops after the fourth tag, so index 4 is the first one skipped.
            if (i == 4) {
                break;
            }
            final String tag = tags[i];

            TextView tagView = new TextView(this);
            tagView.setText(tag);
            tagView.setTextSize(12);

            // Indexes 0 to 3 get the blue, green, pink and violet styles in turn.
            switch (i % 5) {
                case 0:
                    tagView.setBackgroundResource(R.drawable.bg_blue_tag);
                    tagView.setTextColor(ContextCompat.getColor(this, R.color.dark_blue));
                    break;
                case 1:
                    tagView.setBackgroundResource(R.drawable.bg_green_tag);
                    tagView.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                    break;
                case 2:
                    tagView.setBackgroundResource(R.drawable.bg_pink_tag);
                    tagView.setTextColor(ContextCompat.getColor(this, R.color.light_pink));
                    break;
                case 3:
                    tagView.setBackgroundResource(R.drawable.bg_violet_tag);
                    tagView.setTextColor(ContextCompat.getColor(this, R.color.violet));
                    break;
                case 4:
                    tagView.setBackgroundResource(R.drawable.bg_green_tag);
                    tagView.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                    break;

            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Padding and margins are given in raw pixels, not dp.
            tagView.setPadding(16, 8, 16, 8);
            layoutParams.setMargins(0, 0, 16, 8);
            // Each tag opens a keyword list with type 1 and feat 27. tag is final so the listener
            // can capture it.
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BookDetailActivity.this, BookShowListActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("kw", tag);
                    intent.putExtra("feat", "27");
                    startActivity(intent);
                }
            });
            tagFlowLayout.addView(tagView, layoutParams);
        }

        //最新章节
        newChapterText.setText(bookInfo.getLatestChapter());
        directoryText.setText("共" + bookInfo.getChapterCount() + "章");
        //是否有已加入书架
        if (BookDatabase.getInstance().isAdded(bookInfo.getBookId())) {
            addToShelfText.setText("已加入");
        } else {
            addToShelfText.setText("+书架");
        }

        List<CommentDetail> shownComments;
        if (comments != null) {
            // At most two comments are shown. subList(0, 2) is a view backed by comments, not a
            // separate list.
            if (comments.size() > 2) {
                shownComments = comments.subList(0, 2);
            } else {
                shownComments = comments;
            }
            commentAdapter.setData(shownComments);
        }

        List<OtherBook> shownOtherBooks;
        if (otherBooks != null) {
            // At most three of the author's other books are shown.
            if (otherBooks.size() > 3) {
                shownOtherBooks = otherBooks.subList(0, 3);
            } else {
                shownOtherBooks = otherBooks;
            }
            otherBookAdapter.setData(shownOtherBooks);
        }

        //只显示前4个，完整列表留给“换一换”
        List<HotWordBean> shownStills;
        // With four or more pictures the first four are shown; with fewer, all of them. stills
        // keeps the full list for the refresh button.
        if (stills.size() >= 4) {
            shownStills = stills.subList(0, 4);
        } else {
            shownStills = stills;
        }
        stillAdapter.setData(shownStills);

        // Unlike the other lists, the field itself is replaced by its first three items, not just
        // the adapter's copy.
        if (bookListItems.size() >= 3) {
            bookListItems = bookListItems.subList(0, 3);
        }
        bookListAdapter.setData(bookListItems);
    }

    //点击跳转详情页面
    private void openBookDetail(String bookId, String title, String imgUrl) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("bid", bookId);
        intent.putExtra("title", title);
        intent.putExtra("img_url", imgUrl);
        startActivity(intent);
    }

    //点击跳转详情页面(携带参数feat)
    private void openBookDetailWithFeat(String bookId, String title, String imgUrl, String feat) {
        // Starts a new detail activity for the given book. Only bid, title, cover and feat are
        // passed, so sfea, bzid and ptype are absent there and no click report is sent.
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("bid", bookId);
        intent.putExtra("title", title);
        intent.putExtra("img_url", imgUrl);
        //携带参数feat
        intent.putExtra("feat", feat);
        startActivity(intent);
    }

    //状态栏加深颜色
    private int darkenColor(int color) {
        //Construct an RGB Color from the provided R, G and B color components and an alpha value of 1.0.
        //The Alpha Component
        int alpha = (color >> 24);
        //The Red  Component
        int r = (int) Math.floor(((color >> 16) & 0xFF) * 0.9);
        //The Green  Component
        int g = (int) Math.floor(((color >> 8) & 0xFF) * 0.9);
        //The Blue Component
        int b = (int) Math.floor((color & 0xFF) * 0.9);
        // Each channel is scaled by 0.9 and floored, and the result is always opaque. Example:
        // 0x80C86432 turns r 200 into 180, g 100 into 90 and b 50 into 45, giving 0xFFB45A2D.
        return Color.rgb(r, g, b);
    }

    @Override
    public void onClick(View v) {
        // One handler for the views registered with this, distinguished by view id.
        switch (v.getId()) {
            case R.id.spreadTV:
                // The toggle is logged as an analytics event before the disclaimer is shown or
                // hidden.
                MobclickAgent.onEvent(context, "BookDetailActivity_CopyrightInformation");
                if (!disclaimerLayout.isShown()) {
                    disclaimerLayout.setVisibility(View.VISIBLE);
                    // The delayed scroll gives the newly visible disclaimer time to be laid out,
                    // so the full scroll reaches its real bottom.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 200);
                    Drawable collapseArrow = ContextCompat.getDrawable(context, R.drawable.zdks_bq_sq);
                    // Compound drawables need bounds before setCompoundDrawables, otherwise they
                    // are not drawn.
                    collapseArrow.setBounds(0, 0, collapseArrow.getMinimumWidth(), collapseArrow.getMinimumHeight());
                    spreadText.setCompoundDrawables(null, null, collapseArrow, null);
                    spreadText.setText("收起");
                } else {
                    disclaimerLayout.setVisibility(View.GONE);
                    Drawable expandArrow = ContextCompat.getDrawable(context, R.drawable.zdks_bq_zk);
                    expandArrow.setBounds(0, 0, expandArrow.getMinimumWidth(), expandArrow.getMinimumHeight());
                    spreadText.setCompoundDrawables(null, null, expandArrow, null);
                    spreadText.setText("展开");
                }
                break;

            case R.id.addBookToBookCase_tv:
                //添加到书架
                //加入数据库
                if (!addToShelfText.getText().equals("已加入")) {
                    // bookShelfBean exists only after the detail response, so a tap made earlier
                    // is ignored.
                    if (bookShelfBean != null) {
                        //本地添加
                        if (BookDatabase.getInstance().addBook(context, bookShelfBean)) {
                            //设置文字为已加入
                            addToShelfText.setText("已加入");
                            // When isLoggedIn() is true the book is also sent to the server;
                            // otherwise only every MainActivity on the stack is asked to refresh
                            // its bookshelf.
                            if (MyApplication.getInstance().isLoggedIn()) {
                                // The server add happens only after a successful local insert, and
                                // only while logged in.
                                addBookToShelf();
                            } else {
                                // For a guest the book exists only in the local database, so the
                                // open bookshelves are simply asked to refresh.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < activityStack.size(); i++) {
                                            BaseActivity activity = activityStack.get(i);
                                            if (activityStack.get(i) instanceof MainActivity) {
                                                ((MainActivity) activity).refreshBookCase();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
                break;

            case R.id.readBook_TV:
                //阅读
                if (bookInfo != null) {
                    // Reading starts from the loaded bookInfo's id, title and status, with feat
                    // and sfea forwarded.
                    ReadActivity.startWithSfea(this, bookInfo.getBookId(), bookInfo.getTitle(), coverUrl, String.valueOf(bookInfo.getStatus()),false, feat, sfea);
                }
                break;
            case R.id.navigation_back:
                finish();
                break;
            case R.id.tv_still_change:
            case R.id.iv_still_change:
                //“换一换”
                Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_0_360);
                stillChangeIcon.startAnimation(rotate);
                // The refresh needs more than six pictures. With six or fewer the icon still
                // spins, but the grid stays as it is.
                if (stills.size() > 6) {
                    // Asks pickRandom for four items from the full list, passing the current
                    // pageIndex and then incrementing it.
                    stillAdapter.setData(NonceGenerator.pickRandom(stills, 4, pageIndex++));
                }
                break;

            case R.id.fl_follow_GuijjWeChat:
                //关注公众号
                MobclickAgent.onEvent(context, "BookDetailActivity_NOPublic");
                //跳转公众号的url
                if (bookInfo != null && !TextUtils.isEmpty(bookInfo.getWebUrl())) {
                    Uri uri = Uri.parse(bookInfo.getWebUrl());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } else {
                    if (!followDialog.isShowing()) {
                        followDialog.show();
                    }
                }
                break;
            case R.id.iv_dismiss_follow_dialog:
                if (followDialog.isShowing()) {
                    followDialog.dismiss();
                }
                break;
            case R.id.bt_copyToWeChat:
                try {
                    //获取文本编辑的实例
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // 创建一个剪贴数据集，包含一个简单的文本, 将要复制的文本内容放置在剪切板中
                    ClipData clipData = ClipData.newPlainText("复制示例阅读", "示例阅读");
                    // 把数据集设置（复制）到剪贴板
                    cm.setPrimaryClip(clipData);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK lets the chat app open in its own task instead of on top of this
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "检查到您手机没有安装微信，请您安装后使用该功能", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Posts the shelf add to the server with uid and token. It is called only after a successful
     * local add while logged in, and it does nothing when bookInfo is null.
     */
    private void addBookToShelf() {
        //验证和密钥
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        if (bookInfo != null) {
            String bid = bookInfo.getBookId();
            Map<String, String> params = new HashMap<>();
            params.put("verify", verify);
            params.put("key", key);
            params.put("uid", uid);
            params.put("token", token);
            params.put("bid", bid);
            params.put("source", "2");
            //日志中不输出token
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("token");
            Logger.debug(logTag, logParams.toString());
            PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example/p/member_bookshelf_add.php",
                    params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ApiResponse result = new ApiResponse(response);
                    if (result.isSuccess()) {
                        JSONObject data = result.getData();
                        String res = data.optString("result");
                        // Only the result ok triggers the bookshelf refresh. Setting the text
                        // again repeats what the local add already did.
                        if (res.equals("ok")) {
                            //设置文字为已加入
                            addToShelfText.setText("已加入");
                            //重新刷新书架
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < activityStack.size(); i++) {
                                        BaseActivity activity = activityStack.get(i);
                                        if (activityStack.get(i) instanceof MainActivity) {
                                            ((MainActivity) activity).refreshBookCase();
                                        }
                                    }
                                }
                            }).start();
                        }
                    } else if (result.getCode() == 1006) {
                        LoginManager.getInstance().login(BookDetailActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport error shows a generic network toast, but the local shelf entry
                    // stays.
                    ToastUtil.show(MyApplication.getInstance(), R.string.net_error);
                }
            });
            RequestManager.getInstance(this).add(request);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Closes any share panel that is open when the configuration changes. Exceptions are
            // only printed.
            if (shareAction != null) {
                shareAction.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //友盟分享
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20012:
                if (resultCode == RESULT_OK) {
                    showLoading();
                    // Reloads every section of the page so a comment written on the compose screen
                    // shows up.
                    requestBookDetail(this.bookId);
                }
                break;
        }
    }

    /**
     * Sends the click report without waiting on it: both listeners are empty, so success and
     * failure go unnoticed. bvc and version carry the same version code.
     */
    public void reportBookClick(String ptype, String posi, String sposi, String bid) {
        PostRequest request;
        Map<String, String> params = new HashMap<String, String>();
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        params.put("key", key);
        params.put("verify", verify);
        params.put("source", "2");
        params.put("bvc", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("version", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("sex_channel", NonceGenerator.getSexChannel());
        params.put("ptype", ptype);
        params.put("posi", posi);
        params.put("sposi", sposi);
        params.put("bid", bid);
        request = new PostRequest(Request.Method.POST, "https://api.reader.example//a/stc_bclick.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Uses the same RequestManager, so onDestroy's cancelAll also covers this report.
        RequestManager.getInstance(context).add(request);
    }
}
