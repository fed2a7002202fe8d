/*
 * Runs the paged book reader: it takes a book from launch extras or a serialized BookInfo, records
 * it through BookDatabase, builds a PageView inside the widget container, and fills the shared
 * chapters list from the local database or the server. Chapter text arrives through signed Volley
 * POST requests in requestChapter, whose responses route to showChapterContent for full text or to
 * showChapterPartial plus a paywall for paid text, and those two methods drive PageView through
 * init and jumpToChapter. Purchase, auto-buy, third-party login (UMShareAPI) and device login all
 * end by calling requestChapter again for the current chapter. The flags currentChapter (1-based),
 * chapterLoading, needReloadChapter and specifyChapterPending are shared by the listeners, network
 * callbacks and PageView callbacks, and decide which response repaints the page. initData reads
 * views found in bindViews, so bindViews has to run first.
 */
package com.ralbelio.bsread.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import adapter.ChapterListAdapter;
import ca.MarkAdapter;
import ca.ThemeAdapter;

import cc.AppConfig;
import bean.BookInfo;
import helper.LoadingHelper;

import bean.BookItem;

import ce.ChapterContent;
import model.ChapterItem;

import cf.Mark;
import cf.Theme;

import manager.ActivityStack;
import cj.BookDatabase;
import cj.PageTracker;
import cj.ThemeHelper;

import util.LoginManager;
import util.NonceGenerator;
import util.ResponseFormatter;

import cm.ClickGuard;
import cm.ScreenUtil;
import cm.StatusBarHelper;
import toast.ToastUtil;

import api.ApiResponse;

import cn.AccountManager;
import cn.BalanceStore;
import cn.Prefs;

import security.SignUtil;

import transform.CircleCropTransform;

import cu.PageListener;
import cu.PageView;
import cu.PageWidget;

import dialog.DialogFactory;

import util.AppInfoUtil;
import dd.Logger;
import util.NetworkUtil;

import network.ErrorUtils;
import network.PostRequest;
import network.RequestManager;

import image.ImageLoader;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.bsread.activity.bookcity.BookDownloadActivity;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadActivity extends AccountBaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every ReadActivity instance and survives recreation. It is set
     * before a purchase or pay-info request. showChapterContent consumes it by jumping to the
     * delivered chapter even when chapterLoading would block a repaint, then resets it to false.
     */
    private static boolean needReloadChapter = false;
    /**
     * Set once a full (non-paywalled) chapter has been received. The back button then also asks
     * MainActivity to reload its book list, provided the user is logged in.
     */
    private static boolean mainNeedRefresh = false;
    private TextView changeSourceText, chaptersUpText, chaptersNextText, priceText, balanceText, chapterCharCountText, ghostVouchersText, ghostMoneyText, ghostMoneyNeedText, ensureBuyText;
    private TextView fontSizeMinusText, fontSizePlusText, addMarkText, clearMarkText, settingsText, downloadText, bookMarkText, tocText, tocTitleText;
    private TextView readingText, communityText;
    private TextView chapterNameText;
    public TextView weiboLoginText, wxLoginText, qqLoginText, accountLoginText;
    private LinearLayout bottomBar, topBar, readAaSetLayout, markLayout;
    public LinearLayout loginLayout;
    private FrameLayout readWidgetContainer;
    private FrameLayout payChapterHintLayout;
    private SwitchCompat autoBuySwitch;
    private RelativeLayout rootLayout;
    private AppCompatButton payChapterButton;
    private SeekBar fontSizeSeekBar, chapterSeekBar, lightnessSeekBar;
    private CheckBox volumeCheckBox, autoBrightnessCheckBox, autoBuyCheckBox;
    private ImageView brightnessMinusImage, brightnessPlusImage, dayNightImage, backImage, bookImage, dismissPayImage, ghostMoneyImage;
    public ImageView dismissFollowImage, weiboLoginImage, wxLoginImage, qqLoginImage, accountLoginImage;
    private GridView themeGridView;
    /**
     * Bottom-anchored dialog built from the pay form layout in bindViews. A full chapter response
     * and the dismiss image both close it.
     */
    private Dialog payChapterDialog;
    public Dialog loginHintDialog;
    private ThemeAdapter themeAdapter;
    private ListView markListView;
    private ListPopupWindow tocPopupWindow;
    private MarkAdapter markAdapter;
    /**
     * Colour of the status-bar strip while the menus show; disableFullScreen paints it, and
     * initLayout treats 0 and white as special cases.
     */
    protected int menuBgColor = 0;
    private BookInfo bookInfo;
    /**
     * autoBuyFlag holds "1" or "0" and is sent as the pay value of chapter requests from logged-in
     * users. initData starts it at "0".
     */
    private String bookTitle = "", coverUrl = "", bookEnd = "", autoBuyFlag, bookId = "";
    private BookItem bookShelfInfo;
    private PageWidget pageWidget;
    /**
     * Shared by reference with ChapterListAdapter and PageView, so setChapters refills this same
     * instance instead of replacing it. Index i holds chapter i + 1; for example chapter 5 is
     * chapters.get(4).
     */
    private List<ChapterItem> chapters = new ArrayList<>();
    private List<Theme> themes;
    private List<Mark> bookmarks;
    private ChapterListAdapter chapterListAdapter;
    private Stack<BaseActivity> activities;

    /**
     * chapterBought is set when a paywalled response reports payType 1 and makes the pay button
     * use payBookChapter. chapterLoading is the gate in the two show methods: only the first
     * delivery after it is reset to false repaints. specifyChapterPending stays true until the
     * chapter requested by specify_of_chapters has been jumped to once.
     */
    private boolean fromShelf, chapterBought, chapterLoading, specifyChapterPending = true, openMenu;
    /**
     * currentChapter is 1-based and is mirrored into the chapter seek bar and the TOC adapter.
     * themeIndex is read from PageTracker in initSettings.
     */
    private int currentChapter = 1, themeIndex = -1;
    private boolean openLastChapter;
    private Animation topOutAnim, topInAnim, bottomInAnim, bottomOutAnim, scaleInAnim, scaleOutAnim;
    private View decorView;

    LoadingHelper loadingHelper = null;

    protected View statusBarView = null;
    com.meituan.android.walle.ChannelInfo channelInfo = null;

    // 功能请求参数
    private String featureParam = "", sourceFeature = "", chapterWid = "", positionParam = "", statsFlag = "1";
    JSONObject extraJson = null;
    /**
     * Filled by loadSnsPlatforms in shareMedias order, so index 0 is QQ, 1 is SINA and 2 is
     * WEIXIN. startThirdPartyLogin relies on these positions.
     */
    public ArrayList<SnsPlatform> snsPlatforms = new ArrayList<>();

    /**
     * Launches the reader with book id, title, cover URL, the open-last flag, open_menu and the
     * end status; initData reads them back in its extras branch. With open_menu set, setChapters
     * opens the TOC popup once the chapter list is loaded.
     */
    public static void startWithMenu(Context context, String bookId, String bookName, boolean fromShelf, String imgUrl, Boolean openLast, Boolean openMenu, String end) {
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("", bookId).putExtra("title", bookName).putExtra("img_url", imgUrl).putExtra("best_new_chapter", openLast).putExtra("open_menu", openMenu).putExtra("end", end).putExtra("", fromShelf));
    }

    /**
     * Same as startWithMenu without open_menu, and adds the feat and sfea values that
     * reportChapterStats sends on every chapter change.
     */
    public static void startWithFeature(Context context, String bookId, String bookName, boolean fromShelf, String imgUrl, Boolean openLast, String end, String fea, String sfea) {
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("", bookId).putExtra("title", bookName).putExtra("img_url", imgUrl).putExtra("best_new_chapter", openLast).putExtra("end", end).putExtra("", fromShelf).putExtra("feat", fea).putExtra("sfea", sfea));
    }

    /**
     * Delegates to startSimple after unboxing fromShelf, so a null Boolean throws
     * NullPointerException here.
     */
    public static void startWithSource(Context context, String id, String title, String imgUrl, String end, Boolean fromShelf) {
        startSimple(context, id, title, fromShelf.booleanValue(), imgUrl, end);
    }

    /**
     * Adds feat and sfea; reportChapterStats only sends a report when feat is non-empty.
     */
    public static void startWithSfea(Context context, String bookId, String bookName, String imgUrl, String end, Boolean openLast, String fea, String sfea) {
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("", bookId).putExtra("title", bookName).putExtra("img_url", imgUrl).putExtra("end", end).putExtra("", openLast).putExtra("feat", fea).putExtra("sfea", sfea));
    }

    /**
     * Adds cwid and pos, which reportChapterStats sends when they are non-empty.
     */
    public static void startWithCwid(Context context, String bookId, String bookName, String imgUrl, String end, Boolean openLast, String fea, String wid, String pos) {
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("", bookId).putExtra("title", bookName).putExtra("img_url", imgUrl).putExtra("end", end).putExtra("", openLast).putExtra("feat", fea).putExtra("cwid", wid).putExtra("pos", pos));
    }

    /**
     * Passes specify_of_chapters. initListeners, setChapters and both show methods compare it with
     * -1 to decide whether to open that chapter instead of chapter 1.
     */
    public static void startAtChapter(Context context, String bookId, String bookName, String imgUrl, String end, Boolean openLast, int chapter, String fea, String sfea) {
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("", bookId).putExtra("title", bookName).putExtra("img_url", imgUrl).putExtra("end", end).putExtra("", openLast).putExtra("specify_of_chapters", chapter).putExtra("feat", fea).putExtra("sfea", sfea));
    }

    public static void startSimple(Context context, String bookId, String bookName, boolean fromShelf, String imgUrl, String end) {
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("", bookId).putExtra("title", bookName).putExtra("img_url", imgUrl).putExtra("end", end).putExtra("", fromShelf));
    }

    /**
     * Convenience wrapper that launches with a BookInfo and fromShelf false.
     */
    public static void startWithBook(Context context, BookInfo bookInfo) {
        startWithBookFlag(context, bookInfo, false);
    }

    /**
     * The serialized BookInfo takes the first branch of initData, so the open-last, open_menu and
     * tracking extras are not read for this launch.
     */
    public static void startWithBookFlag(Context context, BookInfo bookInfo, boolean fromShelf) {
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("bookInfoBean", bookInfo).putExtra("", fromShelf));
    }

    /**
     * Registered in initPageWidget with receiverFilter and unregistered in onDestroy. It feeds the
     * battery level and clock into the page widget.
     */
    private BatteryTimeReceiver batteryReceiver = new BatteryTimeReceiver();
    private IntentFilter receiverFilter = new IntentFilter();
    /**
     * Formats the current time for PageView on each ACTION_TIME_TICK broadcast.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("");

    private AppConfig appConfig;
    private BalanceStore balanceStore;
    private AccountManager accountManager;
    private String balance;
    private boolean statusBarTranslucent = false, isNight;
    /**
     * Order is significant: loadSnsPlatforms keeps it, and startThirdPartyLogin maps ids 1, 2 and
     * 3 to positions 0, 1 and 2.
     */
    private SHARE_MEDIA[] shareMedias = {SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN};

    /**
     * Receives the result of UMShareAPI.getPlatformInfo started in startThirdPartyLogin. A
     * completed authorisation closes the progress and login hint dialogs and passes the platform's
     * user fields to submitThirdPartyLogin.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            dismissProgress();
            if (loginHintDialog.isShowing()) {
                loginHintDialog.dismiss();
            }
            String uid, openId, userName, iconUrl;
            Logger.info(logTag, "platform: " + share_media.toString() + "  data:  " + map.keySet().toString() + " action: " + action);
            // Type codes match startThirdPartyLogin: SINA is 2, QQ is 1, WEIXIN is 3. For SINA a
            // literal placeholder is passed as openId, but submitThirdPartyLogin's type 2 case
            // sends only the uid.
            switch (share_media) {
                case SINA:
                    uid = map.get("uid");
                    userName = map.get("screen_name");
                    iconUrl = map.get("profile_image_url");
                    // The literal "openId" is passed as the openId argument for this platform.
                    submitThirdPartyLogin(2, uid, "openId", userName, iconUrl);
                    break;
                case QQ:
                    uid = map.get("uid");
                    openId = map.get("openid");
                    userName = map.get("screen_name");
                    iconUrl = map.get("profile_image_url");
                    submitThirdPartyLogin(1, uid, openId, userName, iconUrl);
                    break;
                case WEIXIN:
                    uid = map.get("unionid");
                    openId = map.get("openid");
                    userName = map.get("screen_name");
                    iconUrl = map.get("profile_image_url");
                    submitThirdPartyLogin(3, uid, openId, userName, iconUrl);
                    break;
            }
            Logger.info(logTag, "platform: " + share_media.toString() + "  data:  " + map.keySet().toString() + " action: " + action);
        }

        // On failure the progress dialog is closed and the library's message is shown as a toast;
        // the login hint dialog stays open so the user can try another option.
        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            dismissProgress();
            ToastUtil.show(MyApplication.getInstance(), "" + throwable.getMessage());
            Logger.info(logTag, "" + throwable.getMessage());
        }

        // On cancel a toast is shown and the progress dialog is closed.
        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            ToastUtil.show(MyApplication.getInstance(), "");
            dismissProgress();
        }
    };

    /**
     * Returns false, so the reader opens for anonymous users; login is requested later, when
     * buying a chapter or downloading.
     */
    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    /**
     * Switches the window to fullscreen and keeps the screen on while reading. A coloured strip is
     * created behind the status bar unless the menu colour is white; in that case statusBarView
     * stays null, and enableFullScreen and disableFullScreen check for that.
     */
    @Override
    protected void initLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        menuBgColor = ContextCompat.getColor(this, R.color.reader_menu_bg_color);

        // A resource colour of 0 falls back to colorPrimaryDark for the strip.
        if (menuBgColor == 0) {
            statusBarView = StatusBarHelper.create(this, ContextCompat.getColor(this, R.color.colorPrimaryDark));
        } else if (menuBgColor != Color.WHITE) {
            statusBarView = StatusBarHelper.create(this, menuBgColor);
        }

        setContentView(R.layout.activity_read);
    }

    /**
     * Finds the reader views, then inflates the pay form and the login hint layouts and finds
     * their children. The login hint dialog is made non-cancelable, so only the dismiss image, a
     * completed third-party login or a new login closes it.
     */
    @Override
    protected void bindViews() {
        backImage = findViewById(R.id.ivBack);
        readingText = findViewById(R.id.tvBookReadReading);
        communityText = findViewById(R.id.mTvBookReadCommunity);
        changeSourceText = findViewById(R.id.mTvBookReadChangeSource);

        readWidgetContainer = findViewById(R.id.flReadWidget);
        topBar = findViewById(R.id.mLlBookReadTop);
        tocTitleText = findViewById(R.id.mTvBookReadTocTitle);
        settingsText = findViewById(R.id.tvBookReadSettings);
        downloadText = findViewById(R.id.tvBookReadDownload);
        bookMarkText = findViewById(R.id.tvBookMark);
        tocText = findViewById(R.id.tvBookReadToc);
        bottomBar = findViewById(R.id.llBookReadBottom);
        rootLayout = findViewById(R.id.rlBookReadRoot);
        chaptersUpText = findViewById(R.id.tvChaptersUp);
        chapterSeekBar = findViewById(R.id.seekbarChapters);
        chaptersNextText = findViewById(R.id.tvChaptersNext);

        payChapterHintLayout = findViewById(R.id.ll_payChapterHint);
        payChapterButton = findViewById(R.id.acbt_payChapter);

        priceText = findViewById(R.id.tv_price);
        balanceText = findViewById(R.id.tv_balance);
        autoBuyCheckBox = findViewById(R.id.ck_AutoBuy);

        dayNightImage = findViewById(R.id.iv_changeDayOrNight);
        readAaSetLayout = findViewById(R.id.rlReadAaSet);
        brightnessMinusImage = findViewById(R.id.ivBrightnessMinus);
        lightnessSeekBar = findViewById(R.id.seekbarLightness);
        brightnessPlusImage = findViewById(R.id.ivBrightnessPlus);
        fontSizeMinusText = findViewById(R.id.tvFontsizeMinus);
        fontSizeSeekBar = findViewById(R.id.seekbarFontSize);
        fontSizePlusText = findViewById(R.id.tvFontsizePlus);

        markLayout = findViewById(R.id.rlReadMark);
        clearMarkText = findViewById(R.id.tvClear);
        addMarkText = findViewById(R.id.tvAddMark);
        markListView = findViewById(R.id.lvMark);

        volumeCheckBox = findViewById(R.id.cbVolume);
        autoBrightnessCheckBox = findViewById(R.id.cbAutoBrightness);
        themeGridView = findViewById(R.id.gvTheme);

        // The pay form is inflated without a parent because DialogFactory places it in a bottom
        // dialog.
        View payDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pay_chapter_form, null);

        chapterNameText = payDialogView.findViewById(R.id.tvChapterName);
        bookImage = payDialogView.findViewById(R.id.iv_book);
        dismissPayImage = payDialogView.findViewById(R.id.iv_dismiss_pay);
        chapterCharCountText = payDialogView.findViewById(R.id.tvChapterCharacterCount);
        ghostVouchersText = payDialogView.findViewById(R.id.tvGhostVouchers);
        ghostMoneyText = payDialogView.findViewById(R.id.tvGhostMoney);
        ghostMoneyImage = payDialogView.findViewById(R.id.ivGhostMoney);
        autoBuySwitch = payDialogView.findViewById(R.id.swcAutoBuySetting);
        ghostMoneyNeedText = payDialogView.findViewById(R.id.tvghostMoneyNeed);
        ensureBuyText = payDialogView.findViewById(R.id.tvEnsureBuy);

        payChapterDialog = DialogFactory.create(this, payDialogView, DialogFactory.DialogPosition.BOTTOM);

        // The login hint layout's views are public so that other code can reach them through this
        // activity.
        View followView = LayoutInflater.from(this).inflate(R.layout.dialog_login_hint, null);
        loginHintDialog = DialogFactory.create(this, followView, DialogFactory.DialogPosition.CENTER);
        // Blocks closing with the back key or an outside tap.
        loginHintDialog.setCancelable(false);
        dismissFollowImage = followView.findViewById(R.id.iv_dismiss_follow_dialog);
        weiboLoginImage = followView.findViewById(R.id.ib_login_weibo);
        weiboLoginText = followView.findViewById(R.id.tv_login_weibo);
        wxLoginImage = followView.findViewById(R.id.ib_login_wx);
        wxLoginText = followView.findViewById(R.id.tv_login_wx);
        qqLoginImage = followView.findViewById(R.id.ib_login_qq);
        qqLoginText = followView.findViewById(R.id.tv_login_qq);
        accountLoginImage = followView.findViewById(R.id.ib_login_account);
        accountLoginText = followView.findViewById(R.id.tv_login_account);
    }

    /**
     * Rebuilds snsPlatforms from shareMedias, skipping GENERIC. None of the three listed media is
     * GENERIC, so the list ends with three entries in array order.
     */
    private void loadSnsPlatforms() {
        snsPlatforms.clear();

        for(SHARE_MEDIA media : shareMedias) {
            if(!media.toString().equals(SHARE_MEDIA.GENERIC.toString())) {
                snsPlatforms.add(media.toSnsPlatform());
            }
        }
    }

    /**
     * Reads the book either from a serialized BookInfo or from separate extras, copies it into
     * bookShelfInfo and caches it in BookDatabase. It then loads the menu animations, account
     * stores and night preference, and adds the battery and time actions to the filter before
     * initPageWidget registers the receiver. The helpers run in a fixed order: initPopup creates
     * chapterListAdapter, initSettings configures the panels, and initPageWidget builds the page
     * view.
     */
    @Override
    protected void initData() {
        bookShelfInfo = new BookItem();
        if (getIntent() != null) {
            // The BookInfo branch converts end to a string and does not read feat, sfea, cwid,
            // pos, open-last or open_menu, so those keep their defaults.
            if (getIntent().getSerializableExtra("bookInfoBean") != null) {
                bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfoBean");
                coverUrl = bookInfo.getCover();
                bookId = bookInfo.getId();
                bookTitle = bookInfo.getTitle();
                bookEnd = String.valueOf(bookInfo.getEnd());
                fromShelf = getIntent().getBooleanExtra("", false);
            } else {
                // Any of these extras can be null when the launcher did not set it.
                // TextUtils.isEmpty in reportChapterStats treats a null the same as an empty
                // value.
                coverUrl = getIntent().getStringExtra("img_url");
                bookId = getIntent().getStringExtra("");
                fromShelf = getIntent().getBooleanExtra("", false);
                bookTitle = getIntent().getStringExtra("title");
                openLastChapter = getIntent().getBooleanExtra("best_new_chapter", false);
                bookEnd = getIntent().getStringExtra("end");
                openMenu = getIntent().getBooleanExtra("open_menu", false);

                // 功能编号
                featureParam = getIntent().getStringExtra("feat");
                sourceFeature = getIntent().getStringExtra("sfea");
                chapterWid = getIntent().getStringExtra("cwid");
                positionParam = getIntent().getStringExtra("pos");
            }
        }
        // bookShelfInfo becomes the record that showAddShelfDialog adds to the shelf when the user
        // agrees.
        bookShelfInfo.setTitle(bookTitle);
        bookShelfInfo.setBookId(bookId);
        bookShelfInfo.setCover(coverUrl);
        bookShelfInfo.setEnd(bookEnd);
        bookShelfInfo.setFromShelf(fromShelf);

        // Caches the book record before any chapter is requested.
        BookDatabase.getInstance().cacheBook(context, bookShelfInfo);
        topOutAnim = AnimationUtils.loadAnimation(context, R.anim.top_out_animation);
        topInAnim = AnimationUtils.loadAnimation(context, R.anim.top_in_animation);
        bottomInAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_in_animation);
        bottomOutAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_out_animation);
        scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.scale_in_animation);
        scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.scale_out_animation);

        useStatusBar = false;
        // Reference to the stack of open activities, used later to refresh MainActivity and to
        // notify every activity after login.
        activities = ActivityStack.getInstance().getActivities();
        autoBuyFlag = "0";
        appConfig = MyApplication.getInstance().getAppConfig();
        balanceStore = new BalanceStore(context);
        accountManager = new AccountManager(context);
        isNight = Prefs.getInstance().getBoolean("isNight");
        // Both actions must be in the filter before registerReceiver runs in initPageWidget,
        // otherwise the receiver would get neither broadcast.
        receiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        receiverFilter.addAction(Intent.ACTION_TIME_TICK);

        tocTitleText.setText(bookTitle);
        enableFullScreen();
        decorView = getWindow().getDecorView();
        RelativeLayout.LayoutParams topBarLayout = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // Pushes the top bar below the status bar, 2 px less than its height; for example a 24 px
        // status bar gives a 22 px margin.
        topBarLayout.topMargin = ScreenUtil.getStatusBarHeight(this) - 2;
        topBar.setLayoutParams(topBarLayout);

        // Loading stays up until a chapter response or an error calls hideLoading.
        if (!isFinishing()) showLoading();

        // initPopup must run before initListeners and setChapters, which call
        // chapterListAdapter.setCurrent.
        initPopup();
        initSettings();
        initPageWidget();
        loadSnsPlatforms();
    }

    /**
     * Attaches click handling for the login hint dialog (routed to onClick), the pay dialog, the
     * menu bars, the panels and chapter navigation.
     */
    @Override
    protected void initWidgets() {
        dismissFollowImage.setOnClickListener(this);
        weiboLoginImage.setOnClickListener(this);
        weiboLoginText.setOnClickListener(this);
        wxLoginImage.setOnClickListener(this);
        wxLoginText.setOnClickListener(this);
        qqLoginImage.setOnClickListener(this);
        qqLoginText.setOnClickListener(this);
        accountLoginText.setOnClickListener(this);
        accountLoginImage.setOnClickListener(this);

        // Confirms a purchase from the pay dialog by re-requesting the current chapter with
        // payStatus "1", which forces pay to "1" for logged-in users. chapters must already hold
        // currentChapter, or the list access throws.
        ensureBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick()) return;
                hideBars();
                showLoading();
                requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "1");
            }
        });

        // A checked switch stores "1" locally and sends type "0" to the server, and unchecked
        // stores "0" and sends "1"; updateAutoBuy maps the same codes back on success.
        autoBuySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    autoBuyFlag = "1";
                    updateAutoBuy("0");
                } else {
                    autoBuyFlag = "0";
                    Logger.debug(logTag, "不确认自动订阅支付" + autoBuyFlag);
                    updateAutoBuy("1");
                }
            }
        });

        dismissPayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payChapterDialog.isShowing()) {
                    payChapterDialog.dismiss();
                }
            }
        });

        // Buying the current chapter has three outcomes. Logged in and not yet marked bought: sync
        // auto-buy from the checkbox and re-request with pay "1". Logged in and marked bought by a
        // payType 1 response: call payBookChapter. Not logged in: run loginThenBuy.
        payChapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick())
                    return;

                // Fast repeat taps are dropped by ClickGuard before this point, so one tap sends
                // at most one purchase request.
                if (LoginManager.getInstance().isLoggedIn()) {
                    if (!chapterBought) {
                        if (autoBuyCheckBox.isChecked()) {
                            autoBuyFlag = "1";
                            Logger.debug(logTag, "确认自动订阅支付" + autoBuyFlag);
                            updateAutoBuy("0");
                        } else {
                            autoBuyFlag = "0";
                            Logger.debug(logTag, "不确认自动订阅支付" + autoBuyFlag);
                            updateAutoBuy("1");
                        }
                        hideBars();
                        showLoading();
                        // Setting needReloadChapter makes showChapterContent jump to the bought
                        // chapter even though chapterLoading is already true from the paywalled
                        // view.
                        needReloadChapter = true;
                        requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "1");
                    } else {
                        hideBars();
                        showLoading();
                        payBookChapter(bookId);
                    }
                } else {
                    loginThenBuy();
                }
            }
        });

        // Back arrow: an open TOC is closed first. A book already on the shelf, or opened from it,
        // refreshes MainActivity on a new thread and closes the reader. Any other book shows the
        // add-to-shelf dialog instead of leaving.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isFastClick()) return;
                if (tocPopupWindow != null && tocPopupWindow.isShowing()) {
                    tocPopupWindow.dismiss();
                } else if (BookDatabase.getInstance().isAdded(bookId) || fromShelf) {
                    // Walks the activity stack on a separate thread and calls refreshBookCase on
                    // each MainActivity found.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < activities.size(); i++) {
                                BaseActivity activity = activities.get(i);
                                if (activities.get(i) instanceof MainActivity) {
                                    ((MainActivity) activity).refreshBookCase();
                                    // The book list is reloaded only after a full chapter has
                                    // loaded in some reader session and the user is logged in.
                                    if (mainNeedRefresh && MyApplication.getInstance().isLoggedIn()) {
                                        ((MainActivity) activities.get(i)).reloadMyBook();
                                    }
                                }
                            }
                        }
                    }).start();
                    // The loading indicator is dismissed before finish so it does not outlive the
                    // activity.
                    dismissLoading();
                    finish();
                } else {
                    showAddShelfDialog();
                }
            }
        });

        // 正在拼命开发中
        readingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideViews(new View[]{readAaSetLayout, markLayout});
                ToastUtil.show(MyApplication.getInstance(), "正在拼命开发中...");
            }
        });

        // 正在拼命开发中
        communityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideViews(new View[]{readAaSetLayout, markLayout});
                ToastUtil.show(MyApplication.getInstance(), "正在拼命开发中...");
            }
        });

        // Opens the book's detail page with id, title and cover, after closing the settings and
        // mark panels.
        changeSourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideViews(new View[]{readAaSetLayout, markLayout});
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("", bookId);
                intent.putExtra("title", bookTitle);
                intent.putExtra("img_url", coverUrl);
                startActivity(intent);
            }
        });

        // Flips the stored night preference; theme -1 tells applyNightMode to reuse the theme
        // stored in PageTracker.
        dayNightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean night = !Prefs.getInstance().getBoolean("isNight", false);
                applyNightMode(night, -1);
            }
        });

        // 字体设置
        settingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The font and brightness panel toggles only while the bottom bar is visible, and
                // opening it hides the mark panel so at most one panel shows.
                if (isViewVisible(bottomBar)) {
                    if (isViewVisible(readAaSetLayout)) {
                        hideViews(new View[]{readAaSetLayout});
                    } else {
                        showViews(new View[]{readAaSetLayout});
                        hideViews(new View[]{markLayout});
                    }
                }
            }
        });

        // 下载
        downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideViews(new View[]{readAaSetLayout, markLayout});
                // Downloads need a logged-in user; otherwise the non-cancelable login hint dialog
                // is shown.
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent downLoadIntent = new Intent(ReadActivity.this, BookDownloadActivity.class);
                    downLoadIntent.putExtra("", bookId);
                    downLoadIntent.putExtra("title", bookTitle);
                    startActivity(downLoadIntent);
                } else {
                    loginHintDialog.show();
                }
            }
        });

        // 书签
        bookMarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the settings panel, it only toggles while the bottom bar is visible; the
                // list is reloaded each time the panel opens, so marks added elsewhere appear.
                if (isViewVisible(bottomBar)) {
                    if (isViewVisible(markLayout)) {
                        hideViews(new View[]{markLayout});
                    } else {
                        hideViews(new View[]{readAaSetLayout});
                        loadMarkList();
                        showViews(new View[]{markLayout});
                    }
                }
            }
        });

        // 目录
        tocText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideViews(new View[]{readAaSetLayout, markLayout});
                // Shows the TOC only if it is not already open; the title replaces the reading,
                // community and change-source labels while it is visible.
                if (!tocPopupWindow.isShowing()) {
                    showViews(new View[]{tocTitleText});
                    // The popup's dismiss listener restores changeSourceText, except for shelf
                    // books, whose label stays hidden.
                    hideViews(readingText, communityText, changeSourceText);
                    tocPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                    tocPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    tocPopupWindow.show();
                    // Converts the 1-based chapter to the 0-based list row; for example chapter 12
                    // selects row 11.
                    tocPopupWindow.setSelection(currentChapter - 1);
                    tocPopupWindow.getListView().setFastScrollEnabled(true);
                }
            }
        });

        brightnessMinusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowers the brightness in steps of 2 when manual brightness is in effect, for
                // example 10 to 8. At 2 or less nothing changes.
                int brightness = PageTracker.getInstance().getBrightness();
                // The same value goes to the seek bar, the window and PageTracker so all three
                // stay in step.
                if (brightness > 2 && !PageTracker.getInstance().isAutoBrightness()) {
                    lightnessSeekBar.setProgress(brightness - 2);
                    ScreenUtil.setBrightness(brightness - 2, ReadActivity.this);
                    PageTracker.getInstance().setBrightness(brightness - 2);
                }
            }
        });

        // 亮度调节
        brightnessPlusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int brightness = PageTracker.getInstance().getBrightness();
                // Raises the brightness in steps of 2 up to the seek bar's maximum of 100; from 98
                // it reaches 100, while 99 and 100 do not change.
                if (brightness < 99 && !PageTracker.getInstance().isAutoBrightness()) {
                    lightnessSeekBar.setProgress(brightness + 2);
                    ScreenUtil.setBrightness(brightness + 2, ReadActivity.this);
                    PageTracker.getInstance().setBrightness(brightness + 2);
                }
            }
        });

        // 字体大小
        fontSizeMinusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setFontSize ignores values outside 0..10, so pressing minus at 0 or plus at 10
                // does nothing.
                setFontSize(fontSizeSeekBar.getProgress() - 1);
            }
        });

        // 改变字体
        fontSizePlusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFontSize(fontSizeSeekBar.getProgress() + 1);
            }
        });

        // 清空书签
        clearMarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every stored mark of this book and redraws the emptied list.
                PageTracker.getInstance().clearMarks(bookId);
                loadMarkList();
            }
        });

        // 添加书签
        addMarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getReadPos returns chapter, start offset and end offset in that order, and the
                // mark stores all three so that loadMarkList's item click can restore the exact
                // page.
                int[] readPos = pageWidget.getReadPos();
                Mark mark = new Mark();
                mark.setChapter(readPos[0]);
                mark.setStartPos(readPos[1]);
                mark.setEndPos(readPos[2]);
                // The title is filled only when the chapter is within 1..chapters.size(); shelf
                // books have a one-item list, so chapter 1 gets the book title.
                if (mark.getChapter() >= 1 && mark.getChapter() <= chapters.size()) {
                    mark.setTitle(chapters.get(mark.getChapter() - 1).getTitle());
                }
                mark.setContent(pageWidget.getHeadLine());
                // addMark's result picks the toast: success reloads the list, and false shows the
                // other message.
                if (PageTracker.getInstance().addMark(bookId, mark)) {
                    ToastUtil.show(MyApplication.getInstance(), "添加书签成功");
                    loadMarkList();
                } else {
                    ToastUtil.show(MyApplication.getInstance(), "");
                }
            }
        });

        // Tapping the paywall hint toggles the menus, so the bars can still be opened while a paid
        // chapter covers the page.
        payChapterHintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBars();
            }
        });

        chaptersUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isConnected(context)) {
                    ToastUtil.show(MyApplication.getInstance(), R.string.net_error);
                } else {
                    // Needs a connection and stops at chapter 1 with a toast.
                    if (currentChapter == 1) {
                        ToastUtil.show(MyApplication.getInstance(), "已经是第一章了");
                        return;
                    }
                    // The seek bar update is not marked as coming from the user, so its listener
                    // does not start a second load.
                    --currentChapter;
                    chapterSeekBar.setProgress(currentChapter);
                    chapterListAdapter.setCurrent(currentChapter);
                    // Clearing chapterLoading lets the next show call repaint the page at the new
                    // chapter.
                    chapterLoading = false;
                    if (!isFinishing()) showLoading();
                    loadChapter();
                }
            }
        });

        chaptersNextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isConnected(context)) {
                    ToastUtil.show(MyApplication.getInstance(), R.string.net_error);
                } else {
                    // The last-chapter guard applies only once chapters is non-empty. With an
                    // empty list the counter still increments, but loadChapter sends no request
                    // because it needs a list entry for the cpid.
                    if (chapters.size() != 0 && currentChapter == chapters.size()) {
                        ToastUtil.show(MyApplication.getInstance(), "已经是最后一章了");
                        return;
                    }
                    ++currentChapter;
                    chapterSeekBar.setProgress(currentChapter);
                    chapterListAdapter.setCurrent(currentChapter);
                    chapterLoading = false;
                    if (!isFinishing()) showLoading();
                    loadChapter();
                }
            }
        });

        chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without a connection only user drags produce a toast; programmatic progress
                // changes are silent.
                if (!NetworkUtil.isConnected(context)) {
                    if (fromUser) {
                        ToastUtil.show(MyApplication.getInstance(), R.string.net_error);
                    }
                } else {
                    if (chapters.size() == 0) return;
                    if (fromUser) {
                        // Uses the old currentChapter; progress maps directly to a chapter number,
                        // and 0 is raised to 1 by Math.max.
                        if (currentChapter <= chapters.size()) {
                            // Example: with 80 chapters showBars sets the max to 80, and dragging
                            // to 37 loads chapter 37.
                            currentChapter = Math.max(progress, 1);
                            chapterListAdapter.setCurrent(currentChapter);
                            chapterLoading = false;
                            if (!isFinishing()) showLoading();
                            loadChapter();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * Starts the first chapter load. Shelf books get a single placeholder entry titled with the
     * book and show chapter 1 without a network request. Other books load the chapter list from
     * the database or the server; setChapters then picks and requests the starting chapter.
     */
    @Override
    protected void initListeners() {
        // Community, change source and download are hidden for shelf books, and the TOC dismiss
        // listener keeps change source hidden as well.
        if (fromShelf) {
            ChapterItem chapterItem = new ChapterItem();
            chapterItem.setTitle(bookTitle);
            chapters.add(chapterItem);
            showChapterContent(null, currentChapter);
            hideViews(new View[]{communityText, changeSourceText, downloadText});
        } else {
            // A specified chapter sets currentChapter before the list is loaded so setChapters,
            // the seek bar and the adapter all start from it.
            if (getIntent().getIntExtra("specify_of_chapters", -1) != -1) {
                Logger.debug(logTag, "-----------打开指定章节------" + getIntent().getIntExtra("specify_of_chapters", -1));
                currentChapter = getIntent().getIntExtra("specify_of_chapters", 1);
                List<ChapterItem> chapterList = BookDatabase.getInstance().getChapters(context, bookId);
                if (chapterList != null) {
                    setChapters(chapterList);
                } else {
                    loadChapterList(bookId);
                }
                chapterSeekBar.setProgress(currentChapter);
                chapterListAdapter.setCurrent(currentChapter);
                Logger.debug(logTag, "-------------打开指定章节时的currentChapter---------" + currentChapter);
                // loadChapter shows the cached text or requests it. When the list had to be
                // fetched, chapters is still empty here and no request is sent yet.
                loadChapter();
                // Requests the specified chapter again with payStatus "0", so the response can
                // replace cached text with the server's current version.
                if (chapters.size() != 0) {
                    requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "0");
                }
            } else {
                // A cached list is shown at once, and the network refresh later replaces it
                // through setChapters.
                List<ChapterItem> chapterList = BookDatabase.getInstance().getChapters(context, bookId);
                if (chapterList != null) {
                    setChapters(chapterList);
                    // The thread only checks connectivity and queues the request; the list itself
                    // is replaced in the Volley response.
                    new Thread(new Runnable() {
                        public void run() {
                            if (NetworkUtil.isConnected(context)) {
                                loadChapterList(bookId);
                            }
                        }
                    }).start();
                } else {
                    loadChapterList(bookId);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the battery receiver inside try/catch because unregisterReceiver throws when the
     * receiver was never registered. It then restores the status-bar translucency captured in
     * initSettings and closes the loading indicator and dialogs.
     */
    @Override
    protected void onDestroy() {
        // Registration happens in initPageWidget, so a failure before that point leaves nothing to
        // unregister.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception ex) {
            Logger.info(logTag, "Receiver not registered");
        }
        // statusBarTranslucent was read before auto-brightness changed translucency, so this
        // returns the window to its state at entry.
        if(statusBarTranslucent) {
            ScreenUtil.setStatusBarTranslucent(this);
        } else {
            ScreenUtil.clearStatusBarTranslucent(this);
        }
        dismissLoading();
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Fills the mark panel from PageTracker. The adapter and click listener are created lazily on
     * the first open and reused afterwards. A click restores chapter, start and end offsets on the
     * page widget and hides the menus.
     */
    private void loadMarkList() {
        // Created once, so repeated opens do not stack item listeners.
        if (markAdapter == null) {
            markAdapter = new MarkAdapter(this, new ArrayList<Mark>());
            markListView.setAdapter(markAdapter);
            markListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Mark mark = (Mark) markAdapter.getItems().get(position);
                    if (mark != null) {
                        pageWidget.setPosition(new int[]{mark.getChapter(), mark.getStartPos(), mark.getEndPos()});
                        hideBars();
                    } else {
                        ToastUtil.show(MyApplication.getInstance(), "");
                    }
                }
            });
        }
        // Clears first so a book without marks shows an empty list rather than the previous book's
        // marks.
        markAdapter.setItems(new ArrayList<Mark>());
        markAdapter.notifyDataSetChanged();
        bookmarks = PageTracker.getInstance().getMarks(bookId);
        if (bookmarks != null && bookmarks.size() > 0) {
            // Reverses the list in place before handing it to the adapter, so the last stored mark
            // is shown first.
            Collections.reverse(bookmarks);
            markAdapter.setItems(bookmarks);
        }
    }

    /**
     * Builds the TOC as a full-width popup anchored under the top bar. Its adapter shares the
     * chapters list and takes the current chapter for highlighting.
     */
    private void initPopup() {
        chapterListAdapter = new ChapterListAdapter(this, chapters, bookId, currentChapter);
        tocPopupWindow = new ListPopupWindow(this);
        tocPopupWindow.setAdapter(chapterListAdapter);
        tocPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        tocPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        tocPopupWindow.setAnchorView(topBar);
        // A tapped row loads that chapter through loadChapter and hides the menus.
        tocPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                tocPopupWindow.dismiss();
                // Rows are 0-based and chapters 1-based; row 0 opens chapter 1.
                currentChapter = position + 1;
                chapterListAdapter.setCurrent(currentChapter);
                chapterLoading = false;
                if (!isFinishing()) showLoading();
                loadChapter();
                hideBars();
            }
        });
        // The dismiss listener undoes what the TOC button changed; shelf books keep change source
        // hidden.
        tocPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideViews(new View[]{tocTitleText});
                if (!fromShelf) {
                    showViews(new View[]{changeSourceText});
                }
            }
        });
    }

    /**
     * Restores the saved theme, font size, brightness, auto-brightness, night icon, volume-key
     * turning and auto-buy state into the panel controls. Listeners are attached after the initial
     * values are set where that avoids side effects.
     */
    private void initSettings() {
        themeIndex = PageTracker.getInstance().getTheme();
        ThemeHelper.apply(themeIndex, rootLayout);
        fontSizeSeekBar.setMax(10);
        // Inverts the formula in setFontSize, dp = 12 + 1.7 * progress, and truncates. For example
        // a stored 30 dp gives (30 - 12) / 1.7 = 10.58, so progress 10, and 20 dp gives 4.
        int fontProgress = (int) ((ScreenUtil.pxToDp(PageTracker.getInstance().getFontSize()) - 12) / 1.7f);
        fontSizeSeekBar.setProgress(fontProgress);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        // The listener reacts only to user changes, so setting the saved brightness here does not
        // write it back.
        lightnessSeekBar.setMax(100);
        lightnessSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        lightnessSeekBar.setProgress(PageTracker.getInstance().getBrightness());

        // Captured before enableAutoBrightness or disableAutoBrightness changes translucency, so
        // onDestroy can restore the original state.
        statusBarTranslucent = ScreenUtil.isStatusBarTranslucent(this);

        if (PageTracker.getInstance().isAutoBrightness()) {
            enableAutoBrightness();
        } else {
            disableAutoBrightness();
        }
        boolean day = !Prefs.getInstance().getBoolean("isNight", false);
        dayNightImage.setImageResource(day ? R.drawable.mode_day : R.drawable.mode_night);
        volumeCheckBox.setChecked(PageTracker.getInstance().isVolumeTurn());
        volumeCheckBox.setOnCheckedChangeListener(new SettingCheckListener());
        autoBrightnessCheckBox.setChecked(PageTracker.getInstance().isAutoBrightness());
        autoBrightnessCheckBox.setOnCheckedChangeListener(new SettingCheckListener());
        // Checked before the listener is attached, so startup sends no auto-buy update.
        autoBuyCheckBox.setChecked(true);
        autoBuyCheckBox.setOnCheckedChangeListener(new SettingCheckListener());
        // The last entry of the theme list acts as the night theme in the grid click handler.
        themeAdapter = new ThemeAdapter(this, themes = ThemeHelper.themesFor(themeIndex), themeIndex);
        themeGridView.setAdapter(themeAdapter);
        themeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Example with 5 themes: positions 0 to 3 apply a day theme with that index, and
                // position 4 switches to night mode.
                if (position < themes.size() - 1) {
                    applyNightMode(false, position);
                } else {
                    applyNightMode(true, position);
                }
            }
        });
    }

    /**
     * Creates the PageView over the shared chapters list with ChapterChangeListener as its
     * callback, then sets the page-turn style and night colours. It registers the battery and time
     * receiver and places the view in the container.
     */
    private void initPageWidget() {
        pageWidget = new PageView(this, bookId, chapters, new ChapterChangeListener(), bookTitle, coverUrl, bookEnd);
        // flipStyle defaults to 1; any other stored value selects turning mode 0.
        if (Prefs.getInstance().getInt("flipStyle", 1) == 1) {
            pageWidget.setPageTurning(1);
        } else {
            pageWidget.setPageTurning(0);
        }
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level immediately.
        registerReceiver(batteryReceiver, receiverFilter);
        if (Prefs.getInstance().getBoolean("isNight", false)) {
            pageWidget.setColors(ContextCompat.getColor(this, R.color.chapter_content_night), ContextCompat.getColor(this, R.color.chapter_title_night));
        }
        // Clearing the container first means a repeated call leaves only one page widget.
        readWidgetContainer.removeAllViews();
        readWidgetContainer.addView(pageWidget);
    }

    /**
     * Shows the current chapter from BookDatabase when cached; otherwise it requests it with
     * payStatus "0", which keeps the auto-buy preference as the pay value. currentChapter must lie
     * within 1..chapters.size(); an out-of-range index or an unparsable cpid is caught and
     * printed.
     */
    public void loadChapter() {
        if (BookDatabase.getInstance().getChapter(bookId, currentChapter) != null) {
            Logger.debug(logTag, "该章节本地有缓存时的-----currentChapter------" + currentChapter);
            showChapterContent(null, currentChapter);
        } else {
            if (!isFinishing()) showLoading();
            // The request needs an entry for the chapter's cpid, so nothing is sent while the list
            // is empty.
            try {
                Logger.debug(logTag, "获取章节内容时的currentChapter的值---------" + currentChapter);
                if (chapters.size() != 0) {
                    requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the auto-buy setting for this book: type "0" enables it and "1" disables it, mirroring
     * the local flag. Callers set autoBuyFlag optimistically before calling. A successful response
     * with the expected result confirms it, and a network error leaves the caller's value
     * unchanged.
     */
    private void updateAutoBuy(final String type) {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        if (!TextUtils.isEmpty(bookId)) {
            Map<String, String> params = new HashMap<>();
            params.put("key", key);
            params.put("verify", verify);
            params.put("", bookId);
            params.put("uid", MyApplication.getInstance().getUid());
            params.put("token", MyApplication.getInstance().getToken());
            params.put("type", type);
            Logger.debug(logTag, params.keySet().toString());
            PostRequest request = new PostRequest(1, "", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    // getData must be non-null for optString to run; a success response is
                    // expected to carry a data object.
                    if (apiResponse.isSuccess()
                            && apiResponse.getData().optString("result").equals("")) {
                        // type "0" maps back to flag "1" and type "1" to flag "0".
                        if (type.equals("0")) {
                            autoBuyFlag = "1";
                        } else if (type.equals("1")) {
                            autoBuyFlag = "0";
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Queued on the shared Volley queue; the response arrives asynchronously, so later
            // code must not expect the flag confirmed yet.
            RequestManager.getInstance(this).add(request);
        }
    }

    /**
     * Fetches one chapter by book id and cpid. payMessage asks for purchase details for the pay
     * dialog, loadMore marks a silent preload, and payStatus "1" asks to buy. Every response hides
     * the loading indicator before being routed: pay info to the dialog, a paywalled chapter to
     * showChapterPartial and the paywall hint, a full chapter to showChapterContent, and other
     * codes to the login prompts or onChapterLoadError.
     */
    private void requestChapter(final String id, final int cpid, final int chapter, final boolean payMessage, final boolean loadMore, String payStatus) {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> params = new HashMap<>();
            params.put("key", key);
            params.put("verify", verify);
            params.put("", id);
            params.put("cpid", String.valueOf(cpid));
            params.put("source", "2");
            params.put("", String.valueOf(AppInfoUtil.getVersionCode(this)));

            // Anonymous requests carry no uid, token or pay value, so paid chapters can only come
            // back paywalled.
            if (MyApplication.getInstance().isLoggedIn()) {
                params.put("uid", MyApplication.getInstance().getUid());
                params.put("token", MyApplication.getInstance().getToken());
                params.put("pay", autoBuyFlag);
                if (payStatus.equals("1")) {
                    params.put("pay", "1");
                }
                // Later assignments win: pay starts as autoBuyFlag, payStatus "1" makes it "1",
                // and payMessage makes it "0". For example flag "0", payStatus "1" and payMessage
                // true send "0".
                if (payMessage) {
                    params.put("pay", "0");
                }
            }

            Logger.info(logTag, "" + params.keySet().toString() + " payMessage " + payMessage);
            PostRequest request = new PostRequest(1, "", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Hidden on every response, including preloads.
                    hideLoading();
                    Logger.info(logTag, "---------获取到的章节内容------" + ResponseFormatter.format(response));
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccess()) {
                        JSONObject source = apiResponse.getData();
                        // Pay info fills the dialog's title, character count and price, and sets
                        // needReloadChapter so the chapter bought afterwards is jumped to.
                        if (payMessage) {
                            if (!loadMore) {
                                ChapterContent.PartialChapterContent payChapter = new ChapterContent.PartialChapterContent();
                                payChapter = ChapterContent.PartialChapterContent.parse(source);
                                chapterNameText.setText(payChapter.getTitle());
                                chapterCharCountText.setText("".concat(payChapter.getCharCount()).concat(""));
                                ghostMoneyNeedText.setText(payChapter.getPriceValue() + "");
                                needReloadChapter = true;
                                Logger.info(logTag, "是获取订单信息的请求方式&&不是预加载数据-------获取到的章节内容------" + ResponseFormatter.format(apiResponse.getMessage()));
                            }
                        } else {
                            // The presence of the key tested here marks a paywalled chapter;
                            // preload responses of this kind are dropped.
                            if (source.has("")) {
                                if (!loadMore) {
                                    Logger.info(logTag, "---------获取到的部分内容------" + ResponseFormatter.format(response));
                                    ChapterContent.PartialChapterContent partial = new ChapterContent.PartialChapterContent();
                                    partial = ChapterContent.PartialChapterContent.parse(source);
                                    String content = partial.getRawContent();
                                    // The decoded preview is cut to its first 60 characters; for
                                    // example 150 decoded characters keep characters 0..59, and 40
                                    // characters are kept whole.
                                    if (NonceGenerator.decode(content, "").length() >= 60) {
                                        partial.setContent(NonceGenerator.decode(content, "").substring(0, 60));
                                    } else {
                                        partial.setContent(NonceGenerator.decode(content, ""));
                                    }

                                    showChapterPartial(partial, chapter);
                                    priceText.setText("".concat(String.valueOf(partial.getPriceValue())).concat(""));
                                    balanceText.setText("".concat(balanceStore.getVouchers().concat("")).concat("+").concat(balanceStore.getVotes().concat("")));
                                    showViews(new View[]{payChapterHintLayout});
                                    if (!MyApplication.getInstance().isLoggedIn()) {
                                        payChapterButton.setText("登录并购买本章");
                                    } else {
                                        payChapterButton.setText("");
                                    }
                                    // Starts a balance refresh; its response overwrites the
                                    // balance text just set from the stored values.
                                    refreshBalance();
                                    // payType 1 marks the chapter as bought, so the pay button
                                    // calls payBookChapter. The price then shows the discount and
                                    // VIP price, or the VIP price alone when the discount is empty
                                    // or "0.00".
                                    if (partial.getPayType() == 1) {
                                        chapterBought = true;
                                        payChapterButton.setText("");
                                        if (!TextUtils.isEmpty(partial.getDiscount()) && !partial.getDiscount().equals("0.00")) {
                                            priceText.setText("".concat(partial.getDiscount()).concat("").concat(partial.getVipPrice()));
                                        } else {
                                            priceText.setText("".concat(partial.getVipPrice()).concat(""));
                                        }
                                    }
                                }
                            } else {
                                // Full text is saved and shown even for preload responses. Whether
                                // the page repaints is decided by the chapterLoading and
                                // needReloadChapter flags in showChapterContent.
                                mainNeedRefresh = true;
                                hideViews(new View[]{payChapterHintLayout});
                                ChapterContent.FullChapterContent full = new ChapterContent.FullChapterContent();
                                full = ChapterContent.FullChapterContent.parse(source);
                                Logger.info(logTag, "".concat("" + chapter + ""));
                                // The content is decoded before it is stored, so BookDatabase
                                // holds the readable text.
                                full.setContent(NonceGenerator.decode(full.getContent(), ""));
                                showChapterContent(full, chapter);
                                if (payChapterDialog.isShowing()) {
                                    payChapterDialog.dismiss();
                                }
                            }
                        }
                    } else if (apiResponse.getCode() == 1005) {
                        // Code 1005 is handled like success for pay info and paywalled chapters,
                        // then additionally calls requestPayLogin with the book and cpid. It is
                        // skipped for preloads and while finishing.
                        if (!loadMore && !isFinishing()) {
                            JSONObject source = apiResponse.getData();
                            if (source != null) {
                                if (payMessage) {
                                    if (!loadMore) {
                                        ChapterContent.PartialChapterContent payChapter = new ChapterContent.PartialChapterContent();
                                        payChapter = ChapterContent.PartialChapterContent.parse(source);
                                        chapterNameText.setText(payChapter.getTitle());
                                        chapterCharCountText.setText("".concat(payChapter.getCharCount()).concat(""));
                                        ghostMoneyNeedText.setText(payChapter.getPriceValue() + "");
                                        needReloadChapter = true;
                                        Logger.info(logTag, "是获取订单信息的请求方式&&不是预加载数据---------获取到的章节内容------" + ResponseFormatter.format(apiResponse.getMessage()));
                                        // requestPayLogin receives the book id and the chapter's
                                        // cpid as text.
                                        LoginManager.getInstance().requestPayLogin(ReadActivity.this, id, String.valueOf(cpid));
                                    }
                                } else {
                                    if (source.has("")) {
                                        if (!loadMore) {
                                            Logger.info(logTag, "---------获取到的部分内容------" + ResponseFormatter.format(apiResponse.getMessage()));
                                            ChapterContent.PartialChapterContent partial = new ChapterContent.PartialChapterContent();
                                            partial = ChapterContent.PartialChapterContent.parse(source);
                                            String content = partial.getRawContent();
                                            if (NonceGenerator.decode(content, "").length() >= 60) {
                                                partial.setContent(NonceGenerator.decode(content, "").substring(0, 60));
                                            } else {
                                                partial.setContent(NonceGenerator.decode(content, ""));
                                            }
                                            showChapterPartial(partial, chapter);
                                            priceText.setText("".concat(String.valueOf(partial.getPriceValue())).concat(""));
                                            balanceText.setText("".concat(balanceStore.getVouchers().concat("")).concat("+").concat(balanceStore.getVotes().concat("")));
                                            refreshBalance();
                                            showViews(new View[]{payChapterHintLayout});
                                            if (!MyApplication.getInstance().isLoggedIn()) {
                                                payChapterButton.setText("登录并购买本章");
                                            } else {
                                                payChapterButton.setText("");
                                            }
                                            if (partial.getPayType() == 1) {
                                                chapterBought = true;
                                                payChapterButton.setText("");
                                                if (!TextUtils.isEmpty(partial.getDiscount()) && !partial.getDiscount().equals("0.00")) {
                                                    priceText.setText("".concat(partial.getDiscount()).concat("").concat(partial.getVipPrice()));
                                                } else {
                                                    priceText.setText("".concat(partial.getVipPrice()).concat(""));
                                                }
                                            }
                                            // Called after the paywall is set up, so the page
                                            // behind it already shows the preview.
                                            LoginManager.getInstance().requestPayLogin(ReadActivity.this, id, String.valueOf(cpid));
                                        }
                                    }
                                }
                            }
                        }
                    } else if (apiResponse.getCode() == 1006) {
                        // Code 1006 opens the login prompt for the visible chapter only, not for
                        // preloads.
                        if (!loadMore && !isFinishing()) {
                            LoginManager.getInstance().promptLogin(ReadActivity.this);
                        }
                    } else {
                        // Any other code is reported through onChapterLoadError, which toasts only
                        // for chapters next to the current one.
                        if (!loadMore) {
                            onChapterLoadError(chapter);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Preload failures are silent; onLoadChapterFailure or the next chapter change
                    // requests the chapter again.
                    if (!loadMore) {
                        hideLoading();
                        onChapterLoadError(chapter);
                    }
                }
            });
            RequestManager.getInstance(this).add(request);
        }
    }

    /**
     * Sends the purchase request with uid and token from appConfig. On success it syncs auto-buy
     * from the checkbox and re-requests the current chapter with pay "1", with needReloadChapter
     * set. Code 1006 opens the login prompt and 1005 starts requestPayLogin for the current cpid.
     */
    private void payBookChapter(final String id) {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = appConfig.getUid();
        String token = appConfig.getToken();
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> params = new HashMap<>();
            params.put("key", key);
            params.put("verify", verify);
            params.put("", id);
            params.put("uid", uid);
            params.put("token", token);
            params.put("source", "2");
            PostRequest request = new PostRequest(1, "", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    Logger.debug(logTag, response);
                    // Only the expected result value continues; other successful results leave the
                    // paywall in place.
                    if (apiResponse.isSuccess()) {
                        String data = apiResponse.getData().optString("result");
                        if (data.equals("")) {
                            if (autoBuyCheckBox.isChecked()) {
                                autoBuyFlag = "1";
                                Logger.debug(logTag, "确认自动订阅支付" + autoBuyFlag);
                                updateAutoBuy("0");
                            } else {
                                autoBuyFlag = "0";
                                Logger.debug(logTag, "不确认自动订阅支付" + autoBuyFlag);
                                updateAutoBuy("1");
                            }
                            hideBars();
                            showLoading();
                            // Set before the request so showChapterContent jumps to the purchased
                            // chapter when the full text arrives.
                            needReloadChapter = true;
                            requestChapter(id, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "1");
                        }
                    } else if (apiResponse.getCode() == 1006) {
                        if (!isFinishing()) LoginManager.getInstance().promptLogin(ReadActivity.this);
                    } else if (apiResponse.getCode() == 1005) {
                        // Shows loading and hides the bars before handing over to requestPayLogin.
                        if (!isFinishing()) {
                            hideBars();
                            showLoading();
                            LoginManager.getInstance().requestPayLogin(ReadActivity.this, id, String.valueOf(chapters.get(currentChapter - 1).getCpid()));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            RequestManager.getInstance(context).add(request);
        }
    }

    /**
     * Loads the book's chapter list. The raw array is saved in BookDatabase, and each entry's
     * chapter_list is appended in order into one flat list for setChapters. An entry that fails
     * JSON access is skipped and the rest still load.
     */
    private void loadChapterList(final String id) {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> params = new HashMap<>();
            params.put("key", key);
            params.put("verify", verify);
            params.put("", id);
            PostRequest request = new PostRequest(Request.Method.POST, "", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideLoading();
                    Logger.info(logTag, "------获取到的章节列表-------" + ResponseFormatter.format(response));

                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccess()) {
                        List<ChapterItem> chapterList = new ArrayList<>();
                        JSONArray data = apiResponse.getDataArray();
                        // Saved before parsing, so a later launch can read it through getChapters
                        // without a request.
                        BookDatabase.getInstance().saveChapters(context, id, data);
                        JSONArray cpList;
                        // Example: entries with 10 and 5 chapters give 15 items, and chapter 11 is
                        // the first chapter of the second entry.
                        for (int i = 0; i < data.length(); i++) {
                            try {
                                cpList = data.getJSONObject(i).optJSONArray("chapter_list");
                                chapterList.addAll(ChapterItem.parseList(cpList));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        setChapters(chapterList);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.info(logTag, "onError: " + error);

                    // Index 0 makes onChapterLoadError toast only while currentChapter is 0 or 1,
                    // that is, when the book has not moved past its first chapter.
                    onChapterLoadError(0);
                }
            });
            RequestManager.getInstance(this).add(request);
        }
    }

    /**
     * Fetches the account balance with appConfig's uid and token. It stores balance, votes,
     * vouchers and profile fields in balanceStore and writes them into the paywall and pay dialog
     * texts. Code 1006 opens the login prompt, and other failures show the server message or a
     * network toast.
     */
    private void refreshBalance() {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = appConfig.getUid();
        String token = appConfig.getToken();
        Map<String, String> params = new HashMap<>();
        params.put("verify", verify);
        params.put("key", key);
        params.put("uid", uid);
        params.put("token", token);
        Logger.info(getLocalClassName(), params.keySet().toString());
        PostRequest request = new PostRequest(1, "", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info(getLocalClassName(), "--刷新书币成功---" + response);
                ApiResponse apiResponse = new ApiResponse(response);
                // Fields missing from data become empty strings through optString, so the texts
                // show blanks rather than failing.
                if (apiResponse.isSuccess()) {
                    JSONObject data = apiResponse.getData();
                    balance = data.optString("");
                    balanceStore.setBalance(balance);
                    balanceStore.setVotes(data.optString("votes"));
                    balanceStore.setVouchers(data.optString("vouchers"));
                    balanceStore.setNickname(data.optString(""));
                    balanceStore.setAvatar(data.optString(""));
                    balanceStore.setUid(data.optString(""));
                    MyApplication.getInstance().setToken(balanceStore.getUid());
                    balanceText.setText("".concat(balance.concat("")).concat("+").concat(data.optString("vouchers").concat("")));
                    ghostVouchersText.setText(data.optString("vouchers").concat(""));
                    ghostMoneyText.setText(balance.concat(""));
                } else if (apiResponse.getCode() == 1006) {
                    LoginManager.getInstance().promptLogin(ReadActivity.this);
                } else {
                    ToastUtil.show(MyApplication.getInstance(), apiResponse.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(MyApplication.getInstance(), R.string.network_error);
            }
        });
        RequestManager.getInstance(context).add(request);
    }

    /**
     * Replaces the contents of the shared list in place, then picks the chapter to load. With
     * open-last it is the last chapter, with a pending specified chapter that one, otherwise the
     * current one (1 on first load). Each path calls loadChapter and then requestChapter directly;
     * errors such as an index of -1 on an empty list are caught and printed.
     */
    public void setChapters(List<ChapterItem> chapters) {
        // Clearing and refilling keeps the same list instance seen by PageView and
        // ChapterListAdapter.
        this.chapters.clear();
        this.chapters.addAll(chapters);
        if (openMenu) {
            // Posted to the widget container so the TOC opens after the current setup work; it
            // runs on each list update while openMenu is set.
            findViewById(R.id.flReadWidget).post(new Runnable() {
                @Override
                public void run() {
                    hideViews(new View[]{readAaSetLayout, markLayout});
                    if (!tocPopupWindow.isShowing()) {
                        showViews(new View[]{tocTitleText});
                        hideViews(new View[]{readingText, communityText, changeSourceText});
                        tocPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
                        tocPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        tocPopupWindow.show();
                        tocPopupWindow.setSelection(currentChapter - 1);
                        tocPopupWindow.getListView().setFastScrollEnabled(true);
                    }
                }
            });
        }
        // Example: 120 chapters set currentChapter to 120 and load it.
        if (openLastChapter) {
            // Uses the parameter, which has the same size as the refilled field.
            currentChapter = chapters.size();
            chapterListAdapter.setCurrent(currentChapter);
            chapterLoading = false;
            if (!isFinishing()) showLoading();

            try {
                loadChapter();
                requestChapter(bookId, Integer.parseInt(this.chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideBars();
        } else if (getIntent().getIntExtra("specify_of_chapters", -1) != -1
                && specifyChapterPending) {
            // Applies only while specifyChapterPending is true; showChapterContent or
            // showChapterPartial clears it after the first jump, so a later list refresh returns
            // to the normal path.
            currentChapter = getIntent().getIntExtra("specify_of_chapters", 1);
            chapterListAdapter.setCurrent(currentChapter);
            chapterLoading = false;
            if (!isFinishing()) showLoading();
            try {
                loadChapter();
                requestChapter(bookId, Integer.parseInt(this.chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideBars();
        } else {
            // The normal path loads the current chapter from cache or network, and then requests
            // it again so the server copy is fetched as well.
            try {
                loadChapter();
                requestChapter(bookId, Integer.parseInt(this.chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the reading guide once per account store.
     */
    private void showTeachIfNeeded() {
        if (accountManager.isShowGuide()) {
            // The flag is committed before the overlay is shown, so a failing overlay is not
            // retried.
            accountManager.setShowGuide(false).commit();
            try {
                showTeachOverlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves and displays a full chapter. It first honours needReloadChapter by jumping to the
     * delivered chapter, then repaints when chapterLoading is false: the first call initialises
     * PageView with the theme and later calls jump. A null chapter skips saving and shows whatever
     * PageView can load itself, as with shelf books. Synchronized so concurrent deliveries do not
     * interleave the flag checks.
     */
    public synchronized void showChapterContent(ChapterContent.FullChapterContent chapter, int chapterIndex) {
        Logger.info(logTag, "showChapterRead()方法 chapter的值: " + chapterIndex);
        if (chapter != null) {
            BookDatabase.getInstance().saveChapter(bookId, chapterIndex, chapter);
        }
        // This jump runs even when chapterLoading is true, which lets a bought chapter replace its
        // paywalled preview.
        if (needReloadChapter) {
            Logger.debug(logTag, "执行执行mPageWidget.init(curTheme)操作");
            this.currentChapter = chapterIndex;
            pageWidget.jumpToChapter(this.currentChapter);
            needReloadChapter = false;
        }
        // Setting the flag here means later deliveries, such as preloads, do not move the page
        // until navigation clears it.
        if (!chapterLoading) {
            chapterLoading = true;
            Logger.debug(logTag, "展示时成功的章节:" + chapterIndex);
            this.currentChapter = chapterIndex;
            // The first display initialises PageView; a pending specified chapter is jumped to
            // once and the pending flag cleared.
            if (!pageWidget.initialized) {
                Logger.debug(logTag, "执行mPageWidget.init(curTheme)操作" + chapterIndex);
                pageWidget.init(themeIndex);
                // Reads the intent each time; -1 means no chapter was specified.
                if (getIntent().getIntExtra("specify_of_chapters", -1) != -1
                        && specifyChapterPending) {
                    pageWidget.jumpToChapter(getIntent().getIntExtra("specify_of_chapters", 1));
                    specifyChapterPending = false;
                }
            } else {
                Logger.debug(logTag, "执行执行mPageWidget.jumpToChapter(curTheme)操作" + chapterIndex);
                pageWidget.jumpToChapter(this.currentChapter);
            }

            hideLoading();
            showTeachIfNeeded();
        }
    }

    /**
     * Saves and displays a paywalled preview. Normal launches follow the same gate as
     * showChapterContent. Launches with open-last or a specified chapter initialise PageView at
     * the chosen chapter and jump to it. Synchronized like showChapterContent.
     */
    public synchronized void showChapterPartial(final ChapterContent.PartialChapterContent chapter, int chapterIndex) {
        Logger.info(logTag, "showChapterRead()方法 chapter的值: " + chapterIndex);
        if (chapter != null) {
            BookDatabase.getInstance().saveChapter(bookId, chapterIndex, chapter);
        }
        // The open-last and specified-chapter launches need init with an explicit chapter, so they
        // take the second branch.
        if (!openLastChapter
                && getIntent().getIntExtra("specify_of_chapters", -1) == -1) {
            if (!chapterLoading) {
                chapterLoading = true;
                Logger.info(logTag, "加载部分章节内容 展示时成功的章节:" + chapterIndex);
                this.currentChapter = chapterIndex;
                if (!pageWidget.initialized) {
                    pageWidget.init(themeIndex);
                } else {
                    pageWidget.jumpToChapter(this.currentChapter);
                }
                // In this branch marking and hiding the loading indicator happen only when the
                // gate is passed.
                BookDatabase.getInstance().markCached(bookId, chapterIndex);
                hideLoading();
            }
        } else {
            if (!chapterLoading) {
                chapterLoading = true;
                // With a specified chapter the intent value is used once and later deliveries use
                // their own index. With open-last alone, currentChapter keeps the value set by
                // setChapters.
                if (getIntent().getIntExtra("specify_of_chapters", -1) != -1) {
                    if (specifyChapterPending) {
                        this.currentChapter = getIntent().getIntExtra("specify_of_chapters", 1);
                        specifyChapterPending = false;
                    } else {
                        this.currentChapter = chapterIndex;
                    }

                }
                Logger.info(logTag, "" + this.currentChapter);
                // Initialised with the chosen chapter and then jumped to it; in this branch init
                // runs on every gated delivery, not just the first.
                pageWidget.init(themeIndex, this.currentChapter);
                pageWidget.jumpToChapter(this.currentChapter);
            }
            BookDatabase.getInstance().markCached(bookId, chapterIndex);
            hideLoading();
        }
    }

    // 只在当前章节或相邻章节加载失败时提示
    public void onChapterLoadError(int chapterIndex) {
        // Hides the loading indicator and shows the network toast when the failed chapter is the
        // current one or next to it.
        hideLoading();
        // Example: reading chapter 5, failures for 4, 5 or 6 toast and a failure for 7 does not.
        if (Math.abs(chapterIndex - currentChapter) <= 1) {
            ToastUtil.show(MyApplication.getInstance(), R.string.net_error);
        }
    }

    /**
     * Shows the top bar, bottom bar and day/night button with animations, syncs the chapter seek
     * bar, and leaves fullscreen so the status bar appears.
     */
    private synchronized void showBars() {
        if (chapters.size() != 0) {
            // The maximum is set before the progress because SeekBar clamps progress to the old
            // maximum; for example progress 250 would be cut to 100 if the maximum were still 100.
            chapterSeekBar.setMax(chapters.size());
            chapterSeekBar.setProgress(currentChapter);
        }
        showViews(new View[]{bottomBar, topBar, dayNightImage});
        topBar.startAnimation(topInAnim);
        bottomBar.startAnimation(bottomInAnim);
        dayNightImage.startAnimation(scaleInAnim);
        disableFullScreen();
        // Lets the content lay out behind the returned status bar instead of being pushed down.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Animates the bars out when one is visible, then hides them together with both panels and
     * returns to fullscreen with dimmed system bars.
     */
    private synchronized void hideBars() {
        // The animations are skipped when nothing is visible, so repeated page touches do not
        // replay them.
        if (isViewVisible(topBar) || isViewVisible(bottomBar) || isViewVisible(dayNightImage)) {
            topBar.startAnimation(topOutAnim);
            bottomBar.startAnimation(bottomOutAnim);
            dayNightImage.startAnimation(scaleOutAnim);
        }
        hideViews(new View[]{dayNightImage, bottomBar, topBar, readAaSetLayout, markLayout});
        enableFullScreen();
        // Low-profile mode dims the system bars while reading.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Stores the night preference and applies it to the theme grid, page widget, text colours,
     * icon and root background. theme -1 reloads the theme index stored in PageTracker; a value of
     * 0 or more selects that grid position.
     */
    private void applyNightMode(boolean night, int theme) {
        Logger.debug(logTag, "isNight" + night);
        Prefs.getInstance().putBoolean("isNight", night);
        // The chosen index is not written to PageTracker here, so the -1 path restores the
        // previously stored theme.
        if (theme >= 0) {
            themeIndex = theme;
        } else {
            themeIndex = PageTracker.getInstance().getTheme();
        }

        themeAdapter.select(themeIndex);
        // In night mode the page uses ThemeHelper.NIGHT while the grid selection and root layout
        // keep themeIndex.
        pageWidget.setTheme(night ? ThemeHelper.NIGHT : themeIndex);
        pageWidget.setColors(ContextCompat.getColor(context, night ? R.color.chapter_content_night : R.color.chapter_content_day), ContextCompat.getColor(context, night ? R.color.chapter_title_night : R.color.chapter_title_day));
        dayNightImage.setImageResource(night ? R.drawable.mode_night : R.drawable.mode_day);
        // The root background follows themeIndex whether night mode is on or off.
        ThemeHelper.apply(themeIndex, rootLayout);
    }

    /**
     * Sets the FULLSCREEN bit with |= so the other window flags are kept, and paints the status
     * strip black while it is hidden.
     */
    protected void enableFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if(statusBarView != null) {
            statusBarView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Sets each given view to GONE; null arrays and null elements are skipped.
     */
    protected void hideViews(View... views) {
        if (views != null) {
            int len = views.length;
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    View v = views[i];
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Sets each given view to VISIBLE, skipping nulls the same way hideViews does.
     */
    protected void showViews(View... views) {
        if (views != null) {
            int len = views.length;
            if (len > 0) {
                for (int i = 0; i < len; ++i) {
                    View v = views[i];
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE and GONE both count as hidden; a null view throws.
     */
    protected boolean isViewVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears the FULLSCREEN bit with &= ~ so the other flags are kept, and paints the strip in the
     * menu colour.
     */
    protected void disableFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        if(statusBarView != null) {
            statusBarView.setBackgroundColor(menuBgColor);
        }
    }

    /**
     * Sets translucent status only on API 19 and 20; other versions are left as they are.
     */
    protected void applyTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Decides by the top bar alone; showBars and hideBars switch the other views with it.
     */
    private void toggleBars() {
        if (isViewVisible(topBar)) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Asks whether to add the book to the shelf before leaving. Yes stores it locally, sends it to
     * the server and notifies open detail pages. Both answers refresh MainActivity on a new thread
     * and finish the reader. It is skipped while the activity is finishing.
     */
    private void showAddShelfDialog() {
        if (!isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.book_read_add_book))
                    .setMessage(getString(R.string.book_read_would_you_like_to_add_this_to_the_book_shelf))
                    .setPositiveButton(getString(R.string.book_read_join_the_book_shelf), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Local shelf first, then syncShelfBook sends it to the server; the
                            // server result does not hold up leaving.
                            BookDatabase.getInstance().addBook(context, bookShelfInfo);
                            syncShelfBook(bookId);
                            // Calls onSessionExpired on every BookDetailActivity on the stack from
                            // a separate thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    for (int i = 0; i < activities.size(); i++) {
                                        if (activities.get(i) instanceof BookDetailActivity) {
                                            ((BookDetailActivity) activities.get(i)).onSessionExpired();
                                        }
                                    }
                                }
                            }).start();
                            new Thread(new Runnable() {
                                public void run() {
                                    for (int i = 0; i < activities.size(); i++) {
                                        if (activities.get(i) instanceof MainActivity) {
                                            ((MainActivity) activities.get(i)).refreshBookCase();
                                            if (MyApplication.getInstance().isLoggedIn()) {
                                                ((MainActivity) activities.get(i)).reloadMyBook();
                                            }
                                        }
                                    }
                                }
                            }).start();
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.book_read_not), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining still refreshes MainActivity; unlike the back arrow, the
                            // book list reload here depends only on login.
                            new Thread(new Runnable() {
                                public void run() {
                                    for (int i = 0; i < activities.size(); i++) {
                                        if (activities.get(i) instanceof MainActivity) {
                                            ((MainActivity) activities.get(i)).refreshBookCase();
                                            if (MyApplication.getInstance().isLoggedIn()) {
                                                ((MainActivity) activities.get(i)).reloadMyBook();
                                            }
                                        }
                                    }
                                }
                            }).start();
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Back closes layers one at a time: TOC, then the settings panel, then the bars, then the
     * reader itself. Menu toggles the bars. With volume-key turning enabled, the volume keys are
     * consumed here, and the page turns on release in onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each return true stops the default back handling, so one press closes only one layer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tocPopupWindow != null && tocPopupWindow.isShowing()) {
                tocPopupWindow.dismiss();
                hideViews(new View[]{tocTitleText});
                showViews(new View[]{changeSourceText});
                return true;
            } else if (isViewVisible(readAaSetLayout)) {
                hideViews(new View[]{readAaSetLayout});
                return true;
            } else if (isViewVisible(bottomBar)) {
                hideBars();
                return true;
            } else {
                // For shelf books the shelf refresh starts and the key falls through to the
                // default handling, which leaves the reader.
                if (BookDatabase.getInstance().isAdded(bookId) || fromShelf) {
                    new Thread(new Runnable() {
                        public void run() {
                            for (int i = 0; i < activities.size(); i++) {
                                if (activities.get(i) instanceof MainActivity) {
                                    ((MainActivity) activities.get(i)).refreshBookCase();
                                    if (MyApplication.getInstance().isLoggedIn()) {
                                        ((MainActivity) activities.get(i)).reloadMyBook();
                                    }
                                }
                            }
                        }
                    }).start();
                } else {
                    // Returning true keeps the reader open while the dialog decides.
                    showAddShelfDialog();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The hardware menu key opens or closes the same bars as a centre tap.
            toggleBars();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Consuming the press keeps the system volume from changing while it is used to turn
            // pages.
            if (PageTracker.getInstance().isVolumeTurn()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (PageTracker.getInstance().isVolumeTurn()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume down shows the previous page and volume up the next, on key release.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (PageTracker.getInstance().isVolumeTurn()) {
                pageWidget.prevPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (PageTracker.getInstance().isVolumeTurn()) {
                pageWidget.nextPage();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles the login hint dialog. Account login opens LoginActivity, the three platform entries
     * record an analytics event, show progress and start the UMShareAPI flow with ids 3, 2 and 1,
     * and the close image dismisses the dialog.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ib_login_account:
            case R.id.tv_login_account:
                startActivity(new Intent(ReadActivity.this,LoginActivity.class));
                break;
            case R.id.ib_login_wx:
            case R.id.tv_login_wx:
                MobclickAgent.onEvent(context, "MainActivity_login_wx");
                showProgress(R.string.login_wechat_hint);
                startThirdPartyLogin(3);
                break;
            case R.id.ib_login_weibo:
            case R.id.tv_login_weibo:
                MobclickAgent.onEvent(context, "MainActivity_login_weibo");
                showProgress(R.string.login_weibo_hint);
                startThirdPartyLogin(2);
                break;
            case R.id.ib_login_qq:
            case R.id.tv_login_qq:
                MobclickAgent.onEvent(context, "MainActivity_login_qq");
                // For this platform the flow starts before the progress dialog is shown; the other
                // two show progress first.
                startThirdPartyLogin(1);
                showProgress(R.string.login_tencent_hint);
                break;
            case R.id.iv_dismiss_follow_dialog:
                if(loginHintDialog.isShowing()) {
                    loginHintDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Maps the login id to a snsPlatforms position: 1 to 0 (QQ), 2 to 1 (SINA), 3 to 2 (WEIXIN).
     * Exceptions from the lookup or the library call are printed and other ids do nothing. Results
     * come back through authListener and, for flows that leave the app, onActivityResult.
     */
    public void startThirdPartyLogin(int thirdPartyId){
        switch (thirdPartyId) {
            case 1:
                try {
                    UMShareAPI.get(ReadActivity.this).getPlatformInfo(ReadActivity.this, snsPlatforms.get(0).mPlatform, authListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    UMShareAPI.get(ReadActivity.this).getPlatformInfo(ReadActivity.this, snsPlatforms.get(1).mPlatform, authListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 3:
                try {
                    UMShareAPI.get(ReadActivity.this).getPlatformInfo(ReadActivity.this, snsPlatforms.get(2).mPlatform, authListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the platform user data to the server. Type 1 sends openId as usid and uid as unionid,
     * type 2 sends uid as usid, and type 3 matches type 1. On success it replaces the stored
     * account, marks the app logged in, notifies every stacked activity and prepares the pay
     * dialog for the current chapter.
     */
    private void submitThirdPartyLogin(int type, String uid, String openId, String userName, String iconUrl) {
        String url = "";
        Map<String, String> params = new HashMap<>();
        // An unknown type keeps the initial url and adds no platform ids.
        switch (type) {
            case 1:
                url = "";
                params.put("usid", openId);
                params.put("unionid", uid);
                break;
            case 2:
                url = "";
                params.put("usid", uid);
                break;
            case 3:
                url = "";
                params.put("usid", openId);
                params.put("unionid", uid);
                break;
        }

        // The response listener closes the progress again on both success and error.
        showProgressDialog();
        String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);

        params.put("verify", nonce);
        params.put("key", key);
        params.put("username", userName);
        params.put("iconurl", iconUrl);
        params.put("source", "2");
        params.put("sex_channel", NonceGenerator.getSexChannel());
        params.put("", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        params.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        params.put("upush_dev", MyApplication.getInstance().getRouteName());
        // buildParams turns the collected fields into the map actually posted.
        Map<String, String> sign = NonceGenerator.buildParams(params);
        Logger.info(logTag, "" + sign.toString());
        PostRequest request = new PostRequest(Request.Method.POST, url, sign, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info(logTag, "" + response);
                dismissProgress();
                ApiResponse apiResponse = new ApiResponse(response);
                // A success response's data is the account config; everything below replaces the
                // previous session with it.
                if (apiResponse.isSuccess()) {
                    AppConfig config = AppConfig.fromJson(apiResponse.getData());
                    Logger.info(logTag, config.toString());

                    BalanceStore userStore = new BalanceStore(ReadActivity.this);
                    // Both stores are cleared before saving so no field of a previous account
                    // remains.
                    userStore.clear();

                    accountManager.clear();

                    userStore.save(config);
                    userStore.setUid(config.getUid());
                    userStore.setAvatar(config.getAvatar());
                    userStore.setNickname(config.getNickname());

                    accountManager.setToken(config.getToken()).commit();
                    accountManager.setLoggedIn(true).commit();
                    MyApplication.getInstance().setToken(userStore.getUid());
                    MyApplication.getInstance().setToken(accountManager.getToken());

                    MyApplication.getInstance().setAppConfig(config);
                    MyApplication.getInstance().setLoggedIn(true);
                    // Calls onSessionExpired on every activity on the stack from a new thread so
                    // each can reload for the new account.
                    new Thread(new Runnable() {
                        public void run() {
                            for (int i = 0; i < activities.size(); i++) {
                                BaseActivity activity = activities.get(i);
                                Logger.debug(logTag, activity.getLocalClassName());
                                activity.onSessionExpired();
                            }
                        }
                    }).start();

                    if (MyApplication.getInstance().isLoggedIn()) {
                        accountManager.setShowGuide(false).commit();
                        appConfig = MyApplication.getInstance().getAppConfig();
                        autoBuyFlag = "1";
                        ImageLoader.with(MyApplication.getInstance())
                                .load(coverUrl)
                                .centerCrop()
                                .placeholder(R.drawable.img_book)
                                .crossFade()
                                .transform(new BitmapTransformation[]{new CircleCropTransform(context)})
                                .into(bookImage);

                        ghostVouchersText.setText(balanceStore.getVotes().concat(""));
                        ghostMoneyText.setText(balanceStore.getVouchers().concat(""));

                        // Turning the switch on triggers its listener when the state changes,
                        // which sets autoBuyFlag to "1" and sends updateAutoBuy("0").
                        autoBuySwitch.setChecked(true);

                        // payMessage true asks for purchase details only, so the dialog fields are
                        // filled without buying.
                        requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, true, false, "1");

                        if (!isFinishing()) {

                        }

                        // After login, tapping the coin amount refreshes the balance.
                        ghostMoneyText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshBalance();
                            }
                        });
                        payChapterButton.setText("");
                    }
                } else {
                    showLongToast(apiResponse.getMessage());
                    Logger.debug(logTag, "" + apiResponse.getCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showLongToast(getString(R.string.network_error));
                Logger.debug(logTag, ErrorUtils.getMessage(error));
            }
        });
        RequestManager.getInstance(this).add(request);
    }

    /**
     * Stores auto mode, switches the status bar to translucent and disables the manual seek bar.
     */
    private void enableAutoBrightness() {
        PageTracker.getInstance().setAutoBrightness(true);
        ScreenUtil.setStatusBarTranslucent(ReadActivity.this);
        lightnessSeekBar.setEnabled(false);
    }

    /**
     * Stores manual mode, clears translucency and reapplies the saved brightness to the window and
     * the seek bar before enabling it.
     */
    private void disableAutoBrightness() {
        PageTracker.getInstance().setAutoBrightness(false);
        ScreenUtil.clearStatusBarTranslucent(this);
        int brightness = PageTracker.getInstance().getBrightness();
        lightnessSeekBar.setProgress(brightness);
        ScreenUtil.setBrightness(brightness, this);
        lightnessSeekBar.setEnabled(true);
    }

    /**
     * Accepts progress 0..10, moves the font seek bar and gives PageView a pixel size of 12 + 1.7
     * * progress dp. Out-of-range values return without change.
     */
    private void setFontSize(int progress) {
        if (progress < 0 || progress > 10) return;
        fontSizeSeekBar.setProgress(progress);
        // Example: progress 0 is 12 dp, 5 is 20.5 dp and 10 is 29 dp, converted to pixels by
        // ScreenUtil.
        pageWidget.setFontSize(ScreenUtil.dpToPx(12 + 1.7f * progress));
    }

    /**
     * Forwards battery changes and minute ticks to the page widget for its status line; broadcasts
     * before the widget exists are ignored.
     */
    class BatteryTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pageWidget != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // The raw EXTRA_LEVEL value is passed on, with 0 when the extra is missing; it
                    // is not scaled by EXTRA_SCALE.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    pageWidget.setBattery(level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    // ACTION_TIME_TICK arrives each minute, so the displayed clock changes once a
                    // minute.
                    pageWidget.setTime(timeFormat.format(new Date()));
                }
            }
        }
    }

    /**
     * The guide overlay and the window manager that holds it, kept in fields so both removal paths
     * can reach them.
     */
    private ImageView teachOverlay;
    private WindowManager windowManager;

    /**
     * Adds a full-screen guide image to the window manager and removes it on tap or after 2000 ms.
     * Adding and both removals are wrapped in try/catch. Removal after the other path has already
     * removed the image throws and is caught, so the tap and the timer can both run.
     */
    private void showTeachOverlay() {
        windowManager = getWindowManager();
        this.teachOverlay = new ImageView(this);
        this.teachOverlay.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
        this.teachOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        this.teachOverlay.setImageResource(R.drawable.read_teach2);
        this.teachOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.alpha_0_8_half));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE places the image in a window above the activity; if adding it fails, the
        // exception is printed and no guide appears.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ScreenUtil.getScreenWidth();
        layoutParams.height = ScreenUtil.getScreenHeight();
        // The add is wrapped so an overlay that cannot be shown does not interrupt chapter
        // display.
        try {
            windowManager.addView(this.teachOverlay, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.teachOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    windowManager.removeViewImmediate(teachOverlay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The timer removes the guide after 2000 ms if it was not tapped away.
        this.teachOverlay.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeViewImmediate(teachOverlay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * One class serves both panel seek bars, told apart by view id; only user changes apply.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == fontSizeSeekBar.getId()) {
                if (fromUser) {
                    setFontSize(progress);
                }
            } else if (seekBar.getId() == lightnessSeekBar.getId()) {
                // Manual brightness writes to the window and PageTracker only while
                // auto-brightness is off; in auto mode the bar is disabled anyway.
                if (fromUser && !PageTracker.getInstance().isAutoBrightness()) {
                    ScreenUtil.setBrightness(progress, ReadActivity.this);
                    PageTracker.getInstance().setBrightness(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * One class serves the volume, auto-brightness and auto-buy checkboxes, told apart by view id.
     */
    class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            if (view.getId() == volumeCheckBox.getId()) {
                PageTracker.getInstance().setVolumeTurn(isChecked);
            } else if (view.getId() == autoBrightnessCheckBox.getId()) {
                if (isChecked) {
                    enableAutoBrightness();
                } else {
                    disableAutoBrightness();
                }
            } else if (view.getId() == autoBuyCheckBox.getId()) {
                // Uses the same mapping as the pay dialog switch: checked stores "1" and sends
                // "0", unchecked stores "0" and sends "1".
                if (isChecked) {
                    autoBuyFlag = "1";
                    Logger.debug(logTag, "确认自动订阅支付" + autoBuyFlag);
                    updateAutoBuy("0");
                } else {
                    autoBuyFlag = "0";
                    Logger.debug(logTag, "不确认自动订阅支付" + autoBuyFlag);
                    updateAutoBuy("1");
                }
            }
        }
    }

    /**
     * Receives PageView events. A chapter change records the chapter, reports it for statistics
     * and preloads the next chapter. A load failure reopens the gate and refetches the chapter. A
     * centre tap toggles the bars and any other touch hides them.
     */
    class ChapterChangeListener implements PageListener {
        @Override
        public void onChapterChanged(int chapterIndex) {
            Logger.debug(logTag, "onChapterChanged:" + chapterIndex + "-" + chapterIndex);
            // Shelf books have no server chapters, so the change is not tracked, reported or
            // preloaded.
            if (!fromShelf) {
                currentChapter = chapterIndex;
                chapterListAdapter.setCurrent(currentChapter);
                if (currentChapter != 0) {
                    try {
                        // Reports with the cpid of the new chapter; an index outside the list
                        // throws and is caught.
                        reportChapterStats(bookId, chapters.get(currentChapter - 1).getCpid(), chapterWid, featureParam, sourceFeature, statsFlag, positionParam);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Preloading needs the list of cpids, so an empty list stops here.
                if (chapters == null || chapters.size() == 0) {
                    return;
                }
                // 预加载下一章
                for (int i = chapterIndex; i <= chapterIndex + 1; ++i) {
                    // The loop skips chapterIndex itself, so only the next chapter is considered.
                    // Example: chapter 3 of 10 requests chapter 4 if it is not cached, and chapter
                    // 10 of 10 returns at i = 11.
                    boolean lastChapter = i > chapters.size();
                    if (lastChapter) return;
                    // loadMore true keeps preload failures and paywalled responses silent in
                    // requestChapter.
                    if (i > 0 && i != chapterIndex && BookDatabase.getInstance().getChapter(bookId, i) == null) {
                        Logger.info(logTag, "" + bookId + "" + chapters.get(i - 1).getCpid() + "" + i);
                        requestChapter(bookId, Integer.parseInt(chapters.get(i - 1).getCpid()), i, false, true, "0");
                    }
                }
            }
        }

        @Override
        public void onPageChanged(int chapterIndex, int position) {
            Logger.debug(logTag, "onPageChanged:" + chapterIndex + "-" + position);
        }

        /**
         * PageView could not load a chapter. The gate is reopened so the next delivery repaints,
         * and the chapter is requested again if it is not cached.
         */
        @Override
        public void onLoadChapterFailure(int chapterIndex) {
            Logger.debug(logTag, "onLoadChapterFailure:" + chapterIndex);
            // Without this reset the retried response could not repaint, because chapterLoading is
            // already true.
            chapterLoading = false;
            if (BookDatabase.getInstance().getChapter(bookId, chapterIndex) == null) {
                try {
                    requestChapter(bookId, Integer.parseInt(chapters.get(chapterIndex - 1).getCpid()), chapterIndex, false, false, "0");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Centre taps open or close the menus through toggleBars.
         */
        @Override
        public void onCenterClick() {
            Logger.info(logTag, "onCenterClick");
            toggleBars();
        }

        /**
         * Any other touch hides the menus so they do not cover the page while reading.
         */
        @Override
        public void onPageTouch() {
            hideBars();
        }
    }

    /**
     * Sends one chapter-view report. It is skipped unless both bookId and feat are non-empty, and
     * cwid, sfea and pos are added only when non-empty. fitr is added only when it equals "1",
     * which is statsFlag's starting value.
     */
    private void reportChapterStats(String bookId, String cpid, String cwid, String feat, String sfea, String fitr, String pos) {
        String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);

        // Readers opened without a feature value send no reports at all.
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(feat)) {
            Map<String, String> params = new HashMap<>();
            params.put("verify", nonce);
            params.put("key", key);
            params.put("", bookId);
            params.put("cpid", cpid);
            if(!TextUtils.isEmpty(cwid))
                params.put("cwid", cwid);
            params.put("feat", feat);
            if(!TextUtils.isEmpty(sfea))
                params.put("sfea", sfea);
            // Example: the first report sends fitr=1; once one succeeds statsFlag becomes "0", so
            // later reports from this activity leave fitr out.
            if(TextUtils.equals(fitr, "1"))
                params.put("fitr", fitr);
            if(!TextUtils.isEmpty(pos))
                params.put("pos", pos);
            params.put("sex_channel", NonceGenerator.getSexChannel());
            params.put("source", "2");
            params.put("", String.valueOf(AppInfoUtil.getVersionCode(this)));

            Logger.info(logTag, "--------发送章节统计信息-----------" + params.toString());

            PostRequest request = new PostRequest(Request.Method.POST, "", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccess()) {
                        // The flag is cleared only on success, so failed reports keep sending
                        // fitr=1.
                        statsFlag = "0";
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            RequestManager.getInstance(context).add(request);
        }
    }

    /**
     * Adds the book to the server-side shelf with uid and token from MyApplication. Success is not
     * acted on, code 1006 opens the login prompt unless finishing, and network errors are ignored.
     */
    private void syncShelfBook(String id) {
        String verify = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(verify);
        String uid = MyApplication.getInstance().getUid();
        String token = MyApplication.getInstance().getToken();
        // A null id sends nothing; an empty id is still sent.
        if (id != null) {
            Map<String, String> params = new HashMap<>();
            params.put("verify", verify);
            params.put("key", key);
            params.put("uid", uid);
            params.put("token", token);
            params.put("", id);
            params.put("source", "2");
            Logger.info(logTag, params.keySet().toString());
            PostRequest request = new PostRequest(Request.Method.POST, "", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccess()) {
                        JSONObject data = apiResponse.getData();
                        String result = data.optString("result");
                        if (result.equals("")) {

                        }
                    } else if (apiResponse.getCode() == 1006) {
                        if (!isFinishing()) LoginManager.getInstance().promptLogin(ReadActivity.this);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            RequestManager.getInstance(this).add(request);
        }
    }

    /**
     * Forwards every result to UMShareAPI so third-party logins finish through authListener, then
     * acts on two request codes when the user is logged in. 20010 prepares the pay dialog and
     * requests pay info for the current chapter. 20014 retries the purchase that was waiting for
     * login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must run for every result, because the third-party flows report back through this
        // method.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Mirrors the post-login setup in submitThirdPartyLogin: cover, balances, auto-buy
            // switch, and a pay-info request with payMessage true.
            case 20010:
                if (MyApplication.getInstance().isLoggedIn()) {
                    accountManager.setShowGuide(false).commit();
                    appConfig = MyApplication.getInstance().getAppConfig();
                    autoBuyFlag = "1";
                    ImageLoader.with(MyApplication.getInstance()).load(coverUrl).centerCrop().placeholder(R.drawable.img_book).crossFade()
                            .transform(new BitmapTransformation[]{new CircleCropTransform(context)}).into(bookImage);
                    ghostVouchersText.setText(balanceStore.getVotes().concat(""));
                    ghostMoneyText.setText(balanceStore.getVouchers().concat(""));
                    // Turning the switch on triggers its listener when the state changes, sending
                    // updateAutoBuy("0").
                    autoBuySwitch.setChecked(true);
                    requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, true, false, "1");
                    if (!isFinishing()) {

                    }
                    ghostMoneyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshBalance();
                        }
                    });
                }
                break;
            // Repeats the pay button's logged-in branch: not yet bought re-requests with pay "1",
            // bought calls payBookChapter.
            case 20014:
                if (MyApplication.getInstance().isLoggedIn()) {
                    showLoading();
                    if (!chapterBought) {
                        requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "1");
                    } else {
                        payBookChapter(bookId);
                    }
                }
                break;
        }
    }

    /**
     * Logs in with device details instead of an account, then continues the purchase. When the
     * response's exus field is "1" it shows the login hint dialog and stops. Otherwise it stores
     * the returned account like submitThirdPartyLogin, requests pay info, syncs auto-buy and
     * re-requests the chapter with pay "1". A failure restores the pay button text.
     */
    private void loginThenBuy() {
        Map<String, String> params = new HashMap<>();
        final String nonce = String.valueOf(NonceGenerator.generate());
        String key = SignUtil.sign(nonce);
        showProgressDialog();
        params.put("verify", nonce);
        params.put("key", key);
        params.put("source", "2");
        // getDeviceId needs phone-state access; an exception here stops the method before any
        // request is queued.
        params.put("", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        params.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
        params.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        // The posted map comes from buildParams, as in submitThirdPartyLogin.
        Map<String, String> sign = NonceGenerator.buildParams(params);
        Logger.debug(logTag, sign.toString());
        PostRequest request = new PostRequest(1, "", sign, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.info(logTag, "" + response);
                ApiResponse apiResponse = new ApiResponse(response);
                Logger.info(logTag, "" + apiResponse.toString());
                if (apiResponse.isSuccess()) {
                    dismissProgress();
                    View view = getCurrentFocus();
                    if (view != null) {
                        hideKeyboard(view.getWindowToken());
                    }
                    JSONObject data = apiResponse.getData();
                    String exus = data.optString("exus");
                    // exus "1" leaves the account untouched and offers the login options instead.
                    if (exus.equals("1")) {
                        if (!isFinishing() && !loginHintDialog.isShowing()) {
                            loginHintDialog.show();
                        }
                    } else {
                        // Any other exus value treats data as the new account config and replaces
                        // the stored session.
                        AppConfig config = AppConfig.fromJson(data);
                        Logger.info(logTag, config.toString());

                        BalanceStore userStore = new BalanceStore(ReadActivity.this);
                        userStore.clear();

                        accountManager.clear();

                        userStore.save(config);
                        userStore.setUid(config.getUid());
                        userStore.setAvatar(config.getAvatar());
                        userStore.setNickname(config.getNickname());

                        accountManager.setToken(config.getToken()).commit();
                        accountManager.setLoggedIn(true).commit();
                        MyApplication.getInstance().setToken(userStore.getUid());
                        MyApplication.getInstance().setToken(accountManager.getToken());

                        MyApplication.getInstance().setAppConfig(config);
                        MyApplication.getInstance().setLoggedIn(true);
                        new Thread(new Runnable() {
                            public void run() {
                                for (int i = 0; i < activities.size(); i++) {
                                    BaseActivity activity = activities.get(i);
                                    Logger.debug(logTag, activity.getLocalClassName());
                                    activity.onSessionExpired();
                                }
                            }
                        }).start();
                        if (MyApplication.getInstance().isLoggedIn()) {
                            accountManager.setShowGuide(false).commit();
                            appConfig = MyApplication.getInstance().getAppConfig();
                            autoBuyFlag = "1";
                            ImageLoader.with(MyApplication.getInstance())
                                    .load(coverUrl)
                                    .centerCrop()
                                    .placeholder(R.drawable.img_book)
                                    .crossFade()
                                    .transform(new BitmapTransformation[]{new CircleCropTransform(context)})
                                    .into(bookImage);
                            ghostVouchersText.setText(balanceStore.getVotes().concat(""));
                            ghostMoneyText.setText(balanceStore.getVouchers().concat(""));
                            // Changing the switch triggers its listener, so together with the
                            // checkbox sync below, up to two auto-buy updates can be sent.
                            autoBuySwitch.setChecked(true);
                            // First request, with payMessage true, fills the pay dialog fields.
                            requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, true, false, "1");
                            // Second request buys: needReloadChapter makes showChapterContent jump
                            // to the chapter when its full text arrives.
                            if (!isFinishing()) {
                                if (autoBuyCheckBox.isChecked()) {
                                    autoBuyFlag = "1";
                                    Logger.debug(logTag, "确认自动订阅支付" + autoBuyFlag);
                                    updateAutoBuy("0");
                                } else {
                                    autoBuyFlag = "0";
                                    Logger.debug(logTag, "不确认自动订阅支付" + autoBuyFlag);
                                    updateAutoBuy("1");
                                }
                                hideBars();
                                showLoading();
                                needReloadChapter = true;
                                requestChapter(bookId, Integer.parseInt(chapters.get(currentChapter - 1).getCpid()), currentChapter, false, false, "1");
                            }
                            ghostMoneyText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshBalance();
                                }
                            });
                            payChapterButton.setText("");
                        }
                    }
                } else {
                    // On failure the progress closes, the server message is shown and the button
                    // returns to its login-and-buy label.
                    dismissProgress();
                    ToastUtil.show(MyApplication.getInstance(), apiResponse.getMessage());
                    Logger.debug(logTag, "" + apiResponse.getCode());
                    payChapterButton.setText("登录并购买本章");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showLongToast(getString(R.string.network_error));
                Logger.debug(logTag, ErrorUtils.getMessage(error));
            }
        });
        RequestManager.getInstance(this).add(request);
    }
}
