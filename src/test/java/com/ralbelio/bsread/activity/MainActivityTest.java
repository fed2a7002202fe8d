/*
 * Drives MainActivity under Robolectric against the test server inherited from AppTestBase. Each
 * test builds the screen with start(), acts on its views, then checks the views, the started
 * intents, the toasts or the calls the server recorded. Replies come back off the main thread, so
 * any check that depends on a reply goes through await, which polls until its condition holds. The
 * update tests run UpdateAppService directly through buildIntentService and read the install
 * intent it starts. The QQ login test sets an account through UMShareAPI.setAccountForTest and
 * clears it in finally, so later tests see no account.
 */
package com.ralbelio.bsread.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.search.SearchActivity;
import com.ralbelio.bsread.service.UpdateAppService;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import bean.BookItem;
import cj.BookDatabase;
import server.Call;
import server.MainEndpoints;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Passes waitUntil a fixed description together with the condition to poll, so the call sites
     * stay short.
     */
    private void await(BooleanSupplier done) {
        waitUntil("the app", done);
    }

    /**
     * setup() runs create, start and resume. Idling the main looper afterwards runs the handler
     * messages posted during those steps, so each test starts from a settled screen. Each call
     * builds a new, independent activity; the continue-reading test relies on this to start a
     * second one.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Every tab change is reported to this path. The recorded list keeps arrival order and grows
     * for the whole test, so sizes 1 to 5 mark the first to fifth change.
     */
    private List<Call> clicks() {
        return server.callsTo("a/stc_bclick.php");
    }

    @Test
    public void tabsSwitchByButtonAndSwipeAndReportEachChange() throws Exception {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.navigation_bar);
        TextView title = activity.findViewById(R.id.navigation_title);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.content_container);
        // The title bar shows on the recommend and find tabs and is hidden on the book-case and
        // book-city tabs, as the steps below check after each change.
        assertEquals(View.VISIBLE, bar.getVisibility());

        // each change is awaited before the next: Volley's several threads may reorder requests in flight
        activity.findViewById(R.id.tab_find).performClick();
        await(() -> clicks().size() == 1);
        assertEquals(MainActivity.TAB_FIND, pager.getCurrentItem());
        assertEquals("发现", title.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());

        activity.findViewById(R.id.tab_bookCase).performClick();
        await(() -> clicks().size() == 2);
        assertEquals(MainActivity.TAB_BOOK_CASE, pager.getCurrentItem());
        assertEquals(View.GONE, bar.getVisibility());

        // Changing the page on the pager directly, not through its radio button, checks that the
        // pager's own listener checks the matching button and still reports the change.
        pager.setCurrentItem(MainActivity.TAB_BOOK_CITY, true); // a swipe lands here
        await(() -> clicks().size() == 3);
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.tab_bookCity)).isChecked());
        assertEquals(View.GONE, bar.getVisibility());

        activity.findViewById(R.id.tab_myBook).performClick();
        await(() -> clicks().size() == 4);
        activity.findViewById(R.id.tab_recommend).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        await(() -> clicks().size() == 5);
        // This traces the five changes in order: find reports posi 4, book case 2, book city 3 (by
        // the swipe), my book 5 and recommend 1. Each change is sent with ptype 1.
        String[] expected = {"4", "2", "3", "5", "1"};
        for (int i = 0; i < 5; i++) {
            assertEquals("1", clicks().get(i).param("ptype"));
            assertEquals(expected[i], clicks().get(i).param("posi"));
        }
    }

    @Test
    public void searchIconOpensSearch() {
        MainActivity activity = start();
        activity.findViewById(R.id.navigation_search).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void continueReadingBarShowsRecentBookOpensItAndHidesAfter15s() {
        // A book in the cache makes the continue-reading bar appear at start. Its title, cover and
        // end value become the extras of the ReadActivity intent checked below.
        BookItem book = new BookItem();
        book.setBookId("1001");
        book.setTitle("星河远行记");
        book.setCover("covers/1001.jpg");
        book.setEnd("0");
        BookDatabase.getInstance().cacheBook(app, book);

        MainActivity activity = start();
        View bar = activity.findViewById(R.id.ll_continue_read);
        TextView text = activity.findViewById(R.id.tv_continue_read);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("继续阅读：《星河远行记》", text.getText().toString());
        text.performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("星河远行记", read.getStringExtra("title"));
        assertEquals("covers/1001.jpg", read.getStringExtra("img_url"));
        assertEquals("0", read.getStringExtra("end"));

        MainActivity again = start();
        View againBar = again.findViewById(R.id.ll_continue_read);
        assertEquals(View.VISIBLE, againBar.getVisibility());
        // The main looper is paused, so idleFor advances its clock by 15 s and runs the delayed
        // hide without any real waiting. The bar must still be visible before this step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.GONE, againBar.getVisibility());
    }

    @Test
    public void newerVersionShowsNotesAndConfirmDownloadsAndInstalls() throws Exception {
        MainActivity activity = start();
        // The dialog can only appear after the upgrade reply arrives, so it is awaited. The
        // server's default upgrade state announces 3.2.0 with four note lines, the last being the
        // advice line checked at index 3.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("更新：3.2.0", ((TextView) dialog.findViewById(R.id.tv_update_version)).getText().toString());
        ListView notes = dialog.findViewById(R.id.lv_update_message);
        assertEquals(4, notes.getAdapter().getCount());
        assertEquals("1. 书架支持按最近阅读排序", notes.getAdapter().getItem(0));
        assertEquals("建议在WiFi环境下更新", notes.getAdapter().getItem(3));

        // Confirm must close the dialog and start the service with a URL built from server.url()
        // and APK_PATH. The test reads that URL back from the upDateUrl extra.
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.url() + "/" + MainEndpoints.APK_PATH, service.getStringExtra("upDateUrl"));

        // handleIntent runs the service's work on the test thread, so the download has finished
        // before the next line. The install intent then points at the saved file, whose name
        // carries the version and whose size must equal the bytes the server sent.
        Robolectric.buildIntentService(UpdateAppService.class, service).create().handleIntent();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("zdks3.2.0.apk", apk.getName());
        assertEquals(server.callsTo(MainEndpoints.APK_PATH).get(0).reply.body.length, apk.length());
    }

    @Test
    public void updateSentWithoutLengthIsSavedAndInstalled() throws Exception {
        // The bytes of the APK_PATH string are the whole body. This test has to drive a separate
        // JDK HttpServer because it needs a reply with no declared length, and the saved file must
        // still match those bytes.
        byte[] apk = MainEndpoints.APK_PATH.getBytes("UTF-8");
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the URL.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);                               // 0: sent in chunks, no Content-Length
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        chunked.start();
        try {
            Intent service = new Intent(app, UpdateAppService.class).putExtra("ver_last", "3.2.0")
                    .putExtra("upDateUrl", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/" + MainEndpoints.APK_PATH);
            Robolectric.buildIntentService(UpdateAppService.class, service).create().handleIntent();
            assertEquals(apk.length, new File(shadowOf(app).getNextStartedActivity().getData().getPath()).length());
        } finally {
            // stop(0) in finally frees the port at once, even when an assertion above fails.
            chunked.stop(0);
        }
    }

    @Test
    public void updateThatCannotBeSavedInstallsNothing() throws Exception {
        // A plain file named Download in the storage root blocks making a folder of that name.
        // createNewFile returns true only when no such entry existed before, so the assertion
        // guards the setup itself.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download").createNewFile()); // no folder can be made there
        Intent service = new Intent(app, UpdateAppService.class).putExtra("ver_last", "3.2.0")
                .putExtra("upDateUrl", server.url() + "/" + MainEndpoints.APK_PATH);
        Robolectric.buildIntentService(UpdateAppService.class, service).create().handleIntent();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // With vcode set to 235 in the upgrade reply, the test expects no update dialog.
        MainEndpoints.upgrade(server.state()).vcode = 235;
        start();
        // The test waits until the reply is recorded, then sleeps briefly and idles the looper so
        // that any dialog the reply would post has had a chance to show. A null latest dialog
        // passes as well.
        await(() -> server.callsTo("upgrade.php").size() == 1 && server.callsTo("upgrade.php").get(0).reply != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    @Test
    public void qqLoginWithAccountOnPhoneHoldsUserEverywhere() throws Exception {
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "qq-union-1");
        profile.put("openid", "qq-open-1");
        profile.put("screen_name", "读者小王");
        profile.put("profile_image_url", "http://127.0.0.1/avatar.png");
        // The login request must send the profile's openid as usid and its uid as unionid, as
        // checked after the login.
        UMShareAPI.setAccountForTest(SHARE_MEDIA.QQ, profile);
        try {
            MainActivity activity = start();
            activity.showLoginHint();
            assertTrue(activity.loginHintDialog.isShowing());
            activity.qqLoginButton.performClick();
            // Login completes only after a round-trip to the server, so it is awaited rather than
            // checked at once.
            await(() -> MyApplication.getInstance().isLoggedIn());
            Call login = server.callsTo("p/member_login_qq.php").get(0);
            assertEquals("qq-open-1", login.param("usid"));
            assertEquals("qq-union-1", login.param("unionid"));
            String uid = MyApplication.getInstance().getUid();
            String token = MyApplication.getInstance().getToken();
            assertNotNull(uid);
            // The uid and token must agree in four places: the server's user record, the
            // application, its config, AccountManager and BalanceStore. AccountManager and
            // BalanceStore are newly built here, so they must read stored values.
            assertEquals(server.state().users.get(uid).token, token);
            assertEquals(uid, MyApplication.getInstance().getAppConfig().getUid());
            assertEquals(token, new cn.AccountManager(app).getToken());
            assertEquals(uid, new cn.BalanceStore(app).getUid());
            // On success the activity finishes itself, starts a new MainActivity and shows the
            // success toast.
            assertTrue(activity.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        } finally {
            UMShareAPI.setAccountForTest(SHARE_MEDIA.QQ, null);
        }
    }

    @Test
    public void loginWithoutAccountOnPhoneFailsAndAccountButtonOpensLogin() throws Exception {
        // No WeChat account is set here, so the login fails before any request: the toast has the
        // failure prefix, the user is not logged in, and the wx login path gets no call.
        MainActivity activity = start();
        activity.showLoginHint();
        activity.wxLoginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败："));
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertTrue(server.callsTo("p/member_login_wx.php").isEmpty());

        activity.accountLoginButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceToastsTwiceExits() {
        MainActivity activity = start();
        // The first press only shows the toast. No clock is advanced before the second press, so
        // that press lands inside any time window and finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
