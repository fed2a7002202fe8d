/*
 * Hosts the app's five main pages in a ViewPager, with a matching row of radio-button tabs, and
 * owns the dialogs and network calls that sit above those pages. bindViews finds the views and
 * builds the update and login-hint dialogs. initData then creates the fragments and picks the
 * starting tab, and initWidgets sends every click to onClick and every page change to updateTab.
 * Tab clicks mostly just move the pager; the page-change listener then checks the tab, sets the
 * title bar, records the page and posts a click report. Social login runs from the login-hint
 * dialog through the share SDK's auth callback into socialLogin, which stores the returned account
 * and restarts this activity in a new task.
 */
package com.ralbelio.bsread.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.AppConfig;
import helper.LoadingHelper;

import bean.BookItem;

import callback.LoginCallback;
import callback.RefreshCallback;
import callback.TabCallback;

import fragment.BookCaseFragment;
import fragment.BookCityFragment;
import fragment.FindFragment;
import fragment.MyBookFragment;
import fragment.RecommendFragment;

import cj.BookDatabase;
import cj.PageTracker;

import api.ApiResponse;

import util.NonceGenerator;

import cm.ClickGuard;
import util.PreferenceStore;
import toast.ToastUtil;

import cn.AccountManager;
import cn.BalanceStore;

import security.SignUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.FindPassWordActivity;
import com.ralbelio.bsread.activity.search.SearchActivity;
import com.ralbelio.bsread.service.UpdateAppService;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

import util.AppInfoUtil;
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
import org.json.JSONObject;

public class MainActivity extends AccountBaseActivity implements View.OnClickListener, RefreshCallback, LoginCallback, TabCallback {
    /**
     * These constants are pager indices, so they must match the order in which initData adds the
     * fragments; updateTab and onClick both rely on that match.
     */
    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_BOOK_CASE = 1;
    public static final int TAB_BOOK_CITY = 2;
    public static final int TAB_FIND = 3;
    public static final int TAB_MY_BOOK = 4;
    LoadingHelper shareHelper = null;
    WalleChannelReader channelReader = null;
    /**
     * Filled by initSharePlatforms in shareMedias order (QQ, SINA, WEIXIN). loginWithPlatform
     * reads entries 0 to 2 of it directly.
     */
    public ArrayList<SnsPlatform> snsPlatforms = new ArrayList<>();
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private ImageView searchButton;
    private ViewPager contentPager;
    private RadioButton recommendTab;
    private RadioButton bookCaseTab;
    private RadioButton bookCityTab;
    private RadioButton myBookTab;
    private RadioButton findTab;
    private LinearLayout navigationBar;
    /**
     * Built once in bindViews and filled in by the checkUpdate response. It is shown only when
     * that response has up == 1, and onDestroy dismisses it and sets it to null.
     */
    private Dialog updateDialog;
    private TextView updateVersionText;
    private ListView updateMessageList;
    private Button cancelButton;
    private Button confirmButton;
    private MainPagerAdapter pagerAdapter;
    private RecommendFragment recommendFragment;
    private BookCaseFragment bookCaseFragment;
    private BookCityFragment bookCityFragment;
    private MyBookFragment myBookFragment;
    private FindFragment findFragment;
    private List<Fragment> fragments;
    private AccountManager accountManager;
    private LinearLayout continueReadLayout;
    private TextView continueReadText;
    private ImageView cancelContinueReadButton;
    public Dialog loginHintDialog;
    public ImageView dismissFollowButton;
    public ImageView weiboLoginButton;
    public TextView weiboLoginText;
    public ImageView wxLoginButton;
    public TextView wxLoginText;
    public ImageView qqLoginButton;
    public TextView qqLoginText;
    public ImageView accountLoginButton;
    public TextView accountLoginText;
    public LinearLayout mainLayout;
    /**
     * Both are written by the checkUpdate response before the update dialog can be shown, and
     * startUpdateService reads them when the confirm button is tapped.
     */
    String upgradeUrl;
    String latestVersion;
    /**
     * Starts at 0, so the first back press always counts as more than 3000 ms after the last one
     * and only shows the toast.
     */
    private long lastBackPressTime = 0L;
    /**
     * The most recent book from BookDatabase, read once in initData. The continue-reading click
     * opens this book.
     */
    BookItem readingBook;
    JSONObject lastResponse = null;

    @Override
    protected boolean requiresLogin(Bundle savedInstanceState) {
        return false;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void bindViews() {
        // These lookups must happen before initData and initWidgets, because both read these
        // fields without null checks.
        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleText = (TextView) findViewById(R.id.navigation_title);
        moreButton = (ImageView) findViewById(R.id.navigation_more);
        searchButton = (ImageView) findViewById(R.id.navigation_search);
        contentPager = (ViewPager) findViewById(R.id.content_container);
        recommendTab = (RadioButton) findViewById(R.id.tab_recommend);
        bookCaseTab = (RadioButton) findViewById(R.id.tab_bookCase);
        bookCityTab = (RadioButton) findViewById(R.id.tab_bookCity);
        myBookTab = (RadioButton) findViewById(R.id.tab_myBook);
        findTab = (RadioButton) findViewById(R.id.tab_find);
        continueReadLayout = (LinearLayout) findViewById(R.id.ll_continue_read);
        continueReadText = (TextView) findViewById(R.id.tv_continue_read);
        cancelContinueReadButton = (ImageView) findViewById(R.id.iv_cancel_continue_read);
        navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
        mainLayout = (LinearLayout) findViewById(R.id.main);
        // The dialog's widgets are looked up on the inflated view rather than with findViewById,
        // because the dialog content is not part of activity_main.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
        if (updateDialog == null) {
            updateDialog = DialogFactory.create(this, dialogView, DialogFactory.DialogPosition.CENTER);
        }
        // Because the dialog is not cancelable, back presses and outside touches do not close it;
        // only the cancel and confirm buttons, or onDestroy, dismiss it.
        updateDialog.setCancelable(false);
        updateVersionText = (TextView) dialogView.findViewById(R.id.tv_update_version);
        updateMessageList = (ListView) dialogView.findViewById(R.id.lv_update_message);
        cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        confirmButton = (Button) dialogView.findViewById(R.id.confirm);

        View loginView = LayoutInflater.from(this).inflate(R.layout.dialog_login_hint, null);
        if (loginHintDialog == null) {
            loginHintDialog = DialogFactory.create(this, loginView, DialogFactory.DialogPosition.CENTER);
        }
        // Not cancelable either, so the hint stays open until the dismiss button, a restart after
        // login, or onDestroy takes it away.
        loginHintDialog.setCancelable(false);
        dismissFollowButton = (ImageView) loginView.findViewById(R.id.iv_dismiss_follow_dialog);
        weiboLoginButton = (ImageView) loginView.findViewById(R.id.ib_login_weibo);
        weiboLoginText = (TextView) loginView.findViewById(R.id.tv_login_weibo);
        wxLoginButton = (ImageView) loginView.findViewById(R.id.ib_login_wx);
        wxLoginText = (TextView) loginView.findViewById(R.id.tv_login_wx);
        qqLoginButton = (ImageView) loginView.findViewById(R.id.ib_login_qq);
        qqLoginText = (TextView) loginView.findViewById(R.id.tv_login_qq);
        accountLoginButton = (ImageView) loginView.findViewById(R.id.ib_login_account);
        accountLoginText = (TextView) loginView.findViewById(R.id.tv_login_account);
        nightMaskView = findViewById(R.id.custom_night_mask);
    }

    @Override
    protected void initData() {
        // The bar starts hidden; of the default-tab cases below, only 0 and 3 make it visible
        // again.
        hideNavigationBar();
        // Created before the next lines, because both setUid and socialLogin's later writes go
        // through this instance.
        accountManager = new AccountManager(this);
        initSharePlatforms();
        MyApplication.getInstance().setUid(accountManager.getUserId());
        fragments = new ArrayList<>();
        recommendFragment = RecommendFragment.newInstance();
        bookCaseFragment = BookCaseFragment.newInstance();
        bookCityFragment = BookCityFragment.newInstance();
        myBookFragment = MyBookFragment.newInstance();
        findFragment = FindFragment.newInstance();

        // The add order sets the page order: 0 recommend, 1 bookcase, 2 bookcity, 3 find, 4 mine.
        // The find page comes before the mine page, which matches TAB_FIND = 3 and TAB_MY_BOOK =
        // 4.
        fragments.add(recommendFragment);
        fragments.add(bookCaseFragment);
        fragments.add(bookCityFragment);
        fragments.add(findFragment);
        fragments.add(myBookFragment);
        // Sets the same tab UI as updateTab, but without page tracking or
        // bookCaseFragment.onTabSelected. A value outside 0 to 4 matches no case and leaves every
        // tab unchecked.
        switch (NonceGenerator.getDefaultTab()) {
            case 0:
                recommendTab.setChecked(true);
                titleText.setText(R.string.bookRecommend);
                searchButton.setVisibility(View.VISIBLE);
                if (!navigationBar.isShown()) {
                    navigationBar.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                bookCaseTab.setChecked(true);
                titleText.setText(R.string.bookCase);
                if (navigationBar.isShown()) {
                    navigationBar.setVisibility(View.GONE);
                }
                break;
            case 2:
                bookCityTab.setChecked(true);
                if (navigationBar.isShown()) {
                    navigationBar.setVisibility(View.GONE);
                }
                break;
            case 3:
                findTab.setChecked(true);
                titleText.setText(R.string.bookFind);
                searchButton.setVisibility(View.VISIBLE);
                if (!navigationBar.isShown()) {
                    navigationBar.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                myBookTab.setChecked(true);
                searchButton.setVisibility(View.INVISIBLE);
                titleText.setText(R.string.myBook);
                if (navigationBar.isShown()) {
                    navigationBar.setVisibility(View.GONE);
                }
                break;
        }
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        // With five pages, a limit of five keeps every other page within range of whichever page
        // is current. All five fragments therefore stay alive instead of being torn down as the
        // user swipes.
        contentPager.setOffscreenPageLimit(5);
        contentPager.setAdapter(pagerAdapter);
        // ViewPager clamps the index to the page range, so the pager always lands on a real page
        // even when the tab switch above matched no case.
        contentPager.setCurrentItem(NonceGenerator.getDefaultTab());
        // The update request is sent only when MyApplication does not report itself as
        // initialized.
        if (!MyApplication.getInstance().isInitialized()) {
            checkUpdate();
        }
        // When no recent book is returned, the continue-reading bar keeps its layout visibility
        // and its text is never set.
        readingBook = BookDatabase.getInstance().getRecentBook();
        if (readingBook != null) {
            continueReadLayout.setVisibility(View.VISIBLE);
            continueReadText.setText("继续阅读：《".concat(readingBook.getBookName()).concat("》"));
            // Fade out the "continue reading" bar after 15 seconds
            bookCaseTab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                            // setFillAfter keeps the faded look. Setting GONE then also fails the
                            // VISIBLE check in onClick, so tapping the text after the fade opens
                            // nothing.
                            animation.setFillAfter(true);
                            continueReadLayout.startAnimation(animation);
                            continueReadLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }, 15000);
        }
    }

    @Override
    protected void initWidgets() {
        // All of these views share one listener, so onClick must switch on the view id. Any new
        // clickable view needs both a registration here and a case there.
        recommendTab.setOnClickListener(this);
        bookCaseTab.setOnClickListener(this);
        bookCityTab.setOnClickListener(this);
        myBookTab.setOnClickListener(this);
        findTab.setOnClickListener(this);
        cancelContinueReadButton.setOnClickListener(this);
        continueReadText.setOnClickListener(this);
        dismissFollowButton.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
        weiboLoginText.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        wxLoginText.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        qqLoginText.setOnClickListener(this);
        accountLoginText.setOnClickListener(this);
        accountLoginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every page change, whether from a swipe, a tab click, or switchTab, reaches
                // updateTab through this one listener.
                updateTab(position);
                // Positions are sent 1-based. For example, selecting the find page at position 3
                // posts ptype "1" with posi "4" and empty sposi and bid.
                reportClick("1", String.valueOf(position + 1), "", "");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void applyStatusBar() {
    }

    /**
     * The back arrow is made INVISIBLE rather than GONE, so it still holds its space in the bar
     * while it cannot be seen.
     */
    private void hideNavigationBar() {
        backButton.setVisibility(View.INVISIBLE);
        navigationBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only requests added with logTag are cancelled here, which means the update check.
        // socialLogin and reportClick add their requests without a tag, so a pause does not stop
        // them.
        RequestManager.getInstance(this).cancelAll(logTag);
    }

    /**
     * Brings the tabs and title bar in line with the page the pager now shows, and records the
     * page name with PageTracker. onPageSelected is the only caller.
     */
    private void updateTab(int position) {
        switch (position) {
            case TAB_RECOMMEND:
                PageTracker.getInstance().trackPage("recommend");
                recommendTab.setChecked(true);
                titleText.setText(R.string.bookRecommend);
                searchButton.setVisibility(View.VISIBLE);
                if (!navigationBar.isShown()) {
                    navigationBar.setVisibility(View.VISIBLE);
                }
                break;
            case TAB_BOOK_CASE:
                PageTracker.getInstance().trackPage("bookshelf");
                bookCaseTab.setChecked(true);
                titleText.setText(R.string.bookCase);
                if (navigationBar.isShown()) {
                    navigationBar.setVisibility(View.GONE);
                }
                // Only the bookcase page gets a hook here. It also runs from the bookcase tab
                // click before the pager moves.
                bookCaseFragment.onTabSelected();
                break;
            case TAB_BOOK_CITY:
                bookCityTab.setChecked(true);
                PageTracker.getInstance().trackPage("bookcity");
                if (navigationBar.isShown()) {
                    navigationBar.setVisibility(View.GONE);
                }
                break;
            case TAB_FIND:
                findTab.setChecked(true);
                PageTracker.getInstance().trackPage("find");
                titleText.setText(R.string.bookFind);
                searchButton.setVisibility(View.VISIBLE);
                if (!navigationBar.isShown()) {
                    navigationBar.setVisibility(View.VISIBLE);
                }
                break;
            case TAB_MY_BOOK:
                PageTracker.getInstance().trackPage("mine");
                myBookTab.setChecked(true);
                searchButton.setVisibility(View.INVISIBLE);
                titleText.setText(R.string.myBook);
                if (navigationBar.isShown()) {
                    navigationBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int index = contentPager.getCurrentItem();
        switch (v.getId()) {
            // Tab clicks only move the pager; checking the radio button, setting the title and
            // reporting all follow from onPageSelected.
            case R.id.tab_recommend:
                contentPager.setCurrentItem(TAB_RECOMMEND);
                break;
            case R.id.tab_bookCase:
                // Called before the pager moves, and again from updateTab once the page actually
                // changes, so the bookcase fragment can get this call twice for one tap.
                bookCaseFragment.onTabSelected();
                contentPager.setCurrentItem(TAB_BOOK_CASE);
                break;
            case R.id.tab_bookCity:
                contentPager.setCurrentItem(TAB_BOOK_CITY);
                break;
            case R.id.tab_myBook:
                contentPager.setCurrentItem(TAB_MY_BOOK);
                break;
            case R.id.tab_find:
                contentPager.setCurrentItem(TAB_FIND);
                break;
            case R.id.iv_cancel_continue_read:
                continueReadLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_continue_read:
                // Repeat taps that ClickGuard rejects are dropped before anything else runs, so a
                // double tap cannot open the reader twice.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // The bar must still be visible; once it has faded or been closed, the text does
                // nothing even though readingBook is still set.
                if (continueReadLayout.getVisibility() == View.VISIBLE && readingBook != null) {
                    // Hiding the bar after launch keeps it from offering the same book when the
                    // user returns to this screen.
                    ReadActivity.startWithSfea(context, readingBook.getBookId(), readingBook.getBookName(), readingBook.getCover(), readingBook.getEnd(), readingBook.isFinished(), "43", "");
                    continueReadLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ib_login_qq:
            // The number passed to loginWithPlatform picks both the SDK platform and, through
            // authListener, the login endpoint. The progress shown here is closed by
            // authListener's callbacks.
            case R.id.tv_login_qq:
                MobclickAgent.onEvent(context, "MainActivity_login_qq");
                loginWithPlatform(1);
                showProgress(R.string.login_tencent_hint);
                break;
            case R.id.ib_login_weibo:
            case R.id.tv_login_weibo:
                MobclickAgent.onEvent(context, "MainActivity_login_weibo");
                showProgress(R.string.login_weibo_hint);
                loginWithPlatform(2);
                break;
            case R.id.ib_login_wx:
            case R.id.tv_login_wx:
                MobclickAgent.onEvent(context, "MainActivity_login_wx");
                showProgress(R.string.login_wechat_hint);
                loginWithPlatform(3);
                break;
            case R.id.ib_login_account:
            case R.id.tv_login_account:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.navigation_search:
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.cancel:
                // Cancelling only closes the dialog. The update is offered again only when
                // checkUpdate runs once more.
                updateDialog.dismiss();
                break;
            case R.id.confirm:
                // The dialog is closed before the service starts, and the service gets the url and
                // version saved from the update response.
                updateDialog.dismiss();
                startUpdateService();
                break;
            case R.id.iv_dismiss_follow_dialog:
                if (loginHintDialog.isShowing()) {
                    loginHintDialog.dismiss();
                }
                // Closing the login hint also stores the "bottomRecentReadBook" flag through
                // PreferenceStore.
                PreferenceStore.getInstance(MyApplication.getInstance()).putFlag("bottomRecentReadBook");
                break;

        }
    }

    private void startUpdateService() {
        Intent intent = new Intent(this, UpdateAppService.class);
        Logger.error(logTag, upgradeUrl);
        // Passes the url and version taken from the last update response. The confirm button that
        // leads here is only reachable after that response has shown the dialog.
        intent.putExtra("upDateUrl", upgradeUrl);
        intent.putExtra("ver_last", latestVersion);
        startService(intent);

    }

    @Override
    public void onNightModeChanged() {
        // After the base handling, only the mine page is told to re-apply its theme here.
        super.onNightModeChanged();
        myBookFragment.applyTheme();
    }

    @Override
    public void onSessionExpired() {
        Logger.error(logTag, "----------------刷新操作---------------------");
        // runOnUiThread runs at once on the UI thread or posts otherwise, so these callbacks can
        // come from any thread. The two refreshes run in the order they are queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bookCaseFragment.refresh();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myBookFragment.refresh();
            }
        });
    }

    @Override
    public void refreshBookCase() {
        // Refreshes the bookcase page on the UI thread, whatever thread the callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bookCaseFragment.refresh();
            }
        });
    }

    @Override
    public void reloadMyBook() {
        // Reloads the mine page on the UI thread, whatever thread the caller is on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myBookFragment.reload();
            }
        });
    }

    /**
     * Not part of any interface shown here; it is public so other code holding this activity can
     * ask the mine page to update its info.
     */
    public void onMyBookUpdated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myBookFragment.updateInfo();
            }
        });
    }

    @Override
    public void refreshRecommend() {
        // Both the recommend refresh and the shelf reload run in one posted task, so the shelf
        // reload always follows the refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recommendFragment.refresh("");
                bookCaseFragment.reloadShelf();
            }
        });
    }

    public void switchTab(int index) {
        // Moves the pager the same way a tab click does, so tab UI and reporting follow through
        // onPageSelected. The index uses the TAB_ constants.
        contentPager.setCurrentItem(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so the share SDK can finish the auth screens it
        // opened and then call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Exit only when back is pressed twice within 3 seconds
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            // Worked case: a press at t sets the time and shows the toast. A second press at t +
            // 2000 exits, while one at t + 4000 shows the toast again and restarts the window.
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.show(MyApplication.getInstance(), "再按一次返回键退出程序");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serves the fragment instances built in initData. Because of that, the activity's fragment
     * fields and the displayed pages are the same objects, which is what lets the refresh methods
     * reach the visible pages.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragments = list;
        }

        @Override
        public Fragment getItem(int index) {
            // Returns the held instance instead of creating one, so this fails for an index past
            // the list; the pager only asks for 0 to getCount() - 1.
            return this.fragments.get(index);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * The order here fixes the snsPlatforms indices that loginWithPlatform uses: 0 QQ, 1 SINA, 2
     * WEIXIN.
     */
    private SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[]{
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.WEIXIN};

    /**
     * Maps 1 to snsPlatforms entry 0 (QQ), 2 to entry 1 (SINA) and 3 to entry 2 (WEIXIN), then
     * asks the SDK for the user's profile. The result arrives in authListener.
     */
    public void loginWithPlatform(int platform) {
        switch (platform) {
            case 1:
                try {
                    // Any exception from the lookup or the SDK call is printed and swallowed, and
                    // then no auth callback follows.
                    UMShareAPI.get(this).getPlatformInfo(this, snsPlatforms.get(0).mPlatform, authListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    UMShareAPI.get(this).getPlatformInfo(this, snsPlatforms.get(1).mPlatform, authListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    UMShareAPI.get(this).getPlatformInfo(this, snsPlatforms.get(2).mPlatform, authListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sends the app's version code and name with a signed nonce. If the server reports up == 1,
     * the update dialog is filled and shown.
     */
    private void checkUpdate() {
        Map<String, String> keys = new HashMap<>();
        // The nonce goes out as verify and its SignUtil signature as key. Each request builds a
        // fresh pair, and the same pattern appears in socialLogin and reportClick.
        String verify = String.valueOf(NonceGenerator.generate());
        String encodedString = SignUtil.sign(verify);
        keys.put("verify", verify);
        keys.put("key", encodedString);
        keys.put("vcode", String.valueOf(AppInfoUtil.getVersionCode(this)));
        keys.put("ver", AppInfoUtil.getVersionName(this));
        keys.put("source", "2");
        Logger.debug(logTag, "http请求地址:https://api.reader.example//upgrade.php\n" + "http请求数据:" + keys.toString());
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example//upgrade.php", keys, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "Http请求成功:" + response);
                ApiResponse apiResponse = new ApiResponse(response);
                // A response that is not a success is ignored, with no toast and no dialog.
                if (apiResponse.isSuccess()) {
                    JSONObject object = apiResponse.getData();
                    try {
                        // getInt throws when up is missing, and the catch below then skips the
                        // dialog. The url and version come from optString and become empty strings
                        // when absent.
                        int up = object.getInt("up");
                        upgradeUrl = object.optString("url");
                        latestVersion = object.optString("ver_last");
                        updateVersionText.setText("更新：".concat(latestVersion));
                        JSONArray desLines = object.getJSONArray("des");
                        // The list shows each des line and then slo as the last row. For example,
                        // two des lines give three rows.
                        ArrayList<String> rows = new ArrayList<>();
                        for (int i = 0; i < desLines.length(); i++) {
                            rows.add(desLines.getString(i));
                        }
                        rows.add(object.optString("slo"));
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.list_updata_dialog, rows);
                        updateMessageList.setAdapter(adapter);
                        Logger.error(logTag, upgradeUrl);
                        // The dialog is filled for any successful response, but it opens only for
                        // up == 1.
                        if (up == 1) {
                            updateDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a toast and logs the Volley error; the update is not
                // retried.
                ToastUtil.show(MyApplication.getInstance(), getString(R.string.network_error));
                Logger.error(logTag, ErrorUtils.getMessage(error));
            }
        });
        // Tagged with logTag, so onPause cancels it if it has not finished.
        RequestManager.getInstance(this).add(request, logTag);
    }

    /**
     * Receives the share SDK's profile result for the platform picked in loginWithPlatform. It
     * turns the platform into the login code that socialLogin expects.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The progress from onClick is closed first on every outcome; socialLogin then shows
            // its own loading state.
            dismissProgress();
            String unionid;
            String openid;
            String screenName;
            String profileImage;
            Logger.debug(logTag, ("platform: " + platform.toString() + " action: " + action));
            // Each platform keeps its ids under different keys: QQ and SINA under uid, and WEIXIN
            // under unionid. Any other platform matches no case and sends no login request.
            switch (platform) {
                case QQ:
                    unionid = data.get("uid");
                    openid = data.get("openid");
                    screenName = data.get("screen_name");
                    profileImage = data.get("profile_image_url");
                    socialLogin(1, unionid, openid, screenName, profileImage);
                    break;
                case WEIXIN:
                    unionid = data.get("unionid");
                    openid = data.get("openid");
                    screenName = data.get("screen_name");
                    profileImage = data.get("profile_image_url");
                    socialLogin(3, unionid, openid, screenName, profileImage);
                    break;
                case SINA:
                    unionid = data.get("uid");
                    screenName = data.get("screen_name");
                    profileImage = data.get("profile_image_url");
                    // The literal "openId" only fills the parameter, because the Weibo branch of
                    // socialLogin sends unionid as usid and never reads openid.
                    socialLogin(2, unionid, "openId", screenName, profileImage);
                    break;

            }
            Logger.debug(logTag, ("platform: " + platform.toString() + " action: " + action));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The SDK's error message is shown and logged; nothing is retried.
            dismissProgress();
            ToastUtil.show(MyApplication.getInstance(), "失败：" + t.getMessage());
            Logger.debug(logTag, "失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.show(MyApplication.getInstance(), "取消了");
            dismissProgress();
        }
    };

    /**
     * clear() makes repeat calls rebuild the list instead of appending duplicates.
     */
    private void initSharePlatforms() {
        snsPlatforms.clear();
        for (SHARE_MEDIA e : shareMedias) {
            // Entries whose string form equals GENERIC's are skipped. None of the three in
            // shareMedias is GENERIC, so all three are kept in order.
            if (!e.toString().equals(SHARE_MEDIA.GENERIC.toString())) {
                snsPlatforms.add(e.toSnsPlatform());
            }
        }
    }

    // platform: 1 = QQ, 2 = Weibo, 3 = WeChat
    private void socialLogin(int platform, String unionid, String openid, String screenName, String profileImage) {
        // Stays empty for any code other than 1, 2 or 3; the only callers pass those three.
        String url = "";
        Map<String, String> keys = new HashMap<String, String>();
        switch (platform) {
            case 3:
                url = "https://api.reader.example/p/member_login_wx.php";
                keys.put("usid", openid);
                keys.put("unionid", unionid);
                break;
            case 1:
                url = "https://api.reader.example/p/member_login_qq.php";
                keys.put("usid", openid);
                keys.put("unionid", unionid);
                break;
            case 2:
                url = "https://api.reader.example/p/member_login_wb.php";
                // Weibo sends the uid from the SDK as usid and sends no unionid.
                keys.put("usid", unionid);
                break;
            default:
                break;
        }
        // Matched by hideLoading in both the success and the error listener.
        showLoading();
        String verify = String.valueOf(NonceGenerator.generate());
        String encodedString = SignUtil.sign(verify);
        keys.put("verify", verify);
        keys.put("key", encodedString);
        keys.put("username", screenName);
        keys.put("iconurl", profileImage);
        keys.put("source", "2");
        keys.put("sex_channel", NonceGenerator.getSexChannel());
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The device id from TelephonyManager is sent as idfv alongside the build and version
        // fields.
        String deviceId = tm.getDeviceId();
        keys.put("idfv", deviceId);
        keys.put("build", String.valueOf(AppInfoUtil.getVersionCode(context)));
        keys.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        keys.put("upush_dev", MyApplication.getInstance().getRouteName());
        // Every field must be in the map before this call, because keys is replaced by what
        // buildParams returns.
        keys = NonceGenerator.buildParams(keys);
        Logger.debug(logTag, "Http 请求参数" + keys.toString());
        // The request posts the map that buildParams returned, not the one filled above.
        PostRequest request = new PostRequest(Request.Method.POST, url, keys, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "Http 请求成功" + response);
                dismissProgress();
                hideLoading();
                ApiResponse apiResponse = new ApiResponse(response);
                // On success the returned data is parsed into an AppConfig and becomes the new
                // account; any earlier account data is cleared first.
                if (apiResponse.isSuccess()) {
                    AppConfig appConfig = AppConfig.fromJson(apiResponse.getData());
                    Logger.debug(logTag, appConfig.toString());
                    BalanceStore balanceStore = new BalanceStore(MainActivity.this);
                    // Both stores are cleared before the new user is written, so no field from a
                    // previous account is kept. accountManager's token is committed before
                    // restartActivity, which reads it back.
                    balanceStore.clear();
                    accountManager.clear();
                    balanceStore.save(appConfig);
                    balanceStore.setUid(appConfig.getUid());
                    balanceStore.setNickname(appConfig.getNickname());
                    balanceStore.setToken(appConfig.getToken());
                    accountManager.setToken(appConfig.getToken()).commit();
                    accountManager.setLoggedIn(true).commit();
                    MyApplication.getInstance().setToken(balanceStore.getUid());
                    MyApplication.getInstance().setUid(appConfig.getUid());
                    // restartActivity sets the application token again from accountManager, which
                    // holds the same token committed just above.
                    MyApplication.getInstance().setToken(appConfig.getToken());
                    MyApplication.getInstance().setAppConfig(appConfig);
                    MyApplication.getInstance().setLoggedIn(true);
                    // The toast uses the application context, so it still shows after
                    // restartActivity finishes this activity.
                    restartActivity();
                    ToastUtil.show(MyApplication.getInstance(), "登录成功");
                } else {
                    // On a failed login, the server's message is shown and its code logged; the
                    // stored account is left as it was.
                    showLongToast(apiResponse.getMessage());
                    Logger.error(logTag, apiResponse.getCode() + "");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                hideLoading();
                showLongToast(getString(R.string.network_error));
                Logger.error(logTag, ErrorUtils.getMessage(error));
            }
        });
        // Added without a tag, so onPause does not cancel a login that is in progress.
        RequestManager.getInstance(this).add(request);
    }

    private void restartActivity() {
        // Reads back the token committed in socialLogin's success listener. The new MainActivity
        // instance then starts from the stored account.
        dismissProgress();
        MyApplication.getInstance().setToken(accountManager.getToken());
        Intent intent = new Intent(this, MainActivity.class);
        // Restart in a fresh task, clearing the existing back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finish() ends this instance; with CLEAR_TASK the new task holds only the fresh
        // MainActivity.
        finish();
    }

    public void showLoginHint() {
        // The check skips a finishing activity, and it avoids calling show again while the hint is
        // already open.
        if (!isFinishing() && !loginHintDialog.isShowing()) {
            loginHintDialog.show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * The positive button opens FindPassWordActivity.startForResult with 1. Both buttons dismiss the
     * dialog, and nothing is shown once the activity is finishing.
     */
    public void showVisitorDialog() {
        if (!isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.Tint))
                    .setMessage(getString(R.string.visitor_check_tint))
                    .setPositiveButton(getString(R.string.visitor_convert_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FindPassWordActivity.startForResult(MainActivity.this, 1);
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.visitor_convert_not), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            })
                    .create()
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed and released before the activity is destroyed, so their
        // windows do not outlive it.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        if (loginHintDialog != null) {
            loginHintDialog.dismiss();
            loginHintDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Posts a signed click report with the given page type, position, sub-position and book id.
     * The response and any error are ignored, and the request is added untagged, so onPause does
     * not cancel it.
     */
    public void reportClick(String ptype, String posi, String sposi, String bid) {
        Map<String, String> map = new HashMap<>();
        String verify = String.valueOf(NonceGenerator.generate());
        String encodedString = SignUtil.sign(verify);
        map.put("key", encodedString);
        map.put("verify", verify);
        map.put("source", "2");
        map.put("bvc", String.valueOf(AppInfoUtil.getVersionCode(context)));
        map.put("version", String.valueOf(AppInfoUtil.getVersionName(context)));
        map.put("sex_channel", NonceGenerator.getSexChannel());
        map.put("ptype", ptype);
        map.put("posi", posi);
        map.put("sposi", sposi);
        map.put("bid", bid);
        PostRequest request = new PostRequest(Request.Method.POST, "https://api.reader.example//a/stc_bclick.php", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.getInstance(this).add(request);
    }
}
