/*
 * Drives the wallet screens against the test server, with logins written straight into the
 * server's state and the app's stores. The tests read the balance in tv_money after the refresh
 * button, a check-in, a visitor login, an Alipay recharge or leaving the pay web page. They also
 * check the URL PayWebActivity loads and the auto-pay list: listing, cancelling, retrying after a
 * network error and sending nothing when logged out. Server-side changes are made by setting User
 * fields or calling the endpoints' helpers, after which the screen's reaction is awaited.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.BalanceStore;
import manager.ActivityStack;
import server.ListEndpoints;
import server.State;
import server.WalletEndpoints;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, its refresh after a recharge, the web pay page and the auto-buy settings. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTestBase {

    @Before
    public void emptyStack() {
        // ActivityStack is reached through getInstance and outlives a test, so activities set up
        // by earlier tests are dropped before each one.
        ActivityStack.getInstance().getActivities().clear();
    }

    /** Logs in as the account; the app holds the balance it had at login. */
    private State.User login(int balance) {
        // The user is made on the server first so that its uid and token exist. The balance is
        // then set on both sides, so the phone and the server agree until a test changes
        // u.balance.
        State.User u = server.state().newUser("13800000003", "secret", "读者");
        u.balance = balance;
        // The store is written before loadAppConfig so that the config read below carries this
        // uid, token and balance.
        BalanceStore store = new BalanceStore(app).setUid(u.uid).setToken(u.token).setBalance(String.valueOf(balance));
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        MyApplication.getInstance().setAppConfig(store.loadAppConfig());
        return u;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsTheBalanceAndRefreshReadsTheServer() {
        State.User u = login(250);
        PersonalMoneyActivity wallet = Robolectric.setupActivity(PersonalMoneyActivity.class);
        // 250 comes from the store written at login, not from a server call.
        assertEquals("250", text(wallet, R.id.tv_money));

        // Only the server's value changes, so 900 on screen, in the store and in the config can
        // only come from the refresh's reply.
        u.balance = 900;
        wallet.findViewById(R.id.navigation_refresh).performClick();
        awaitCall("p/member_money_refresh.php");
        assertEquals("900", text(wallet, R.id.tv_money));
        assertEquals("900", new BalanceStore(app).getBalance());
        assertEquals("900", MyApplication.getInstance().getAppConfig().getBalance());
    }

    /** A check-in has the main screen's 我的 ask the server for the wallet. */
    @Test
    public void aCheckinReloadsTheWalletOfTheMainScreen() {
        login(0);
        // MainActivity is set up first, because the wallet reload that the check-in causes is the
        // main screen's.
        Robolectric.setupActivity(MainActivity.class);
        DailyCheckinActivity checkin = Robolectric.setupActivity(DailyCheckinActivity.class);
        awaitCall("p/member_checkin_record.php");
        checkin.findViewById(R.id.bt_checkin).performClick();
        awaitCall("p/member_money_refresh.php");
        // Polled rather than asserted, because the vouchers reach the config only after the
        // refresh's reply is handled on the looper.
        waitUntil("the vouchers on the phone", () -> "10".equals(MyApplication.getInstance().getAppConfig().getVouchers()));
        assertEquals("10", new BalanceStore(app).getVouchers());
    }

    /** The login that a refresh asked for reaches the config the open wallet read. */
    @Test
    public void aLoginFromTheWalletRefreshesItWithTheNewSession() {
        // No login is made, so the refresh has no session and the wallet is expected to start the
        // login screen, whose intent is used below.
        PersonalMoneyActivity wallet = Robolectric.setupActivity(PersonalMoneyActivity.class);
        wallet.findViewById(R.id.navigation_refresh).performClick();
        awaitCall("p/member_money_refresh.php");
        Intent next = shadowOf(wallet).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.tv_visitor_login).performClick();
        awaitCall("p/member_login_tourist_jud.php");
        // The second refresh is started by the app after the login, not by the test, so it is
        // awaited by counting calls.
        waitUntil("the second refresh", () -> server.callsTo("p/member_money_refresh.php").size() == 2);
        awaitReplies();
        server.Call again = server.callsTo("p/member_money_refresh.php").get(1);
        assertEquals(MyApplication.getInstance().getUid(), again.param("uid"));
        // 1000 is the code of the server's successful replies, as in RequestManagerTest.
        assertTrue(new String(again.reply.body).contains("\"code\":1000"));
        // Nothing is started this time, so the second refresh found the new session.
        assertEquals(null, shadowOf(wallet).getNextStartedActivity());
        assertTrue(MyApplication.getInstance().isLoggedIn());
    }

    @Test
    public void aPaidRechargeRefreshesTheWallet() {
        State.User u = login(100);
        PersonalMoneyActivity wallet = Robolectric.setupActivity(PersonalMoneyActivity.class);
        // Makes the next payV2 answer paid; that call clears the flag, so only this recharge is
        // affected.
        PayTask.setPaidForTest(true);
        GhostPayActivity pay = Robolectric.setupActivity(GhostPayActivity.class);
        awaitCall("recharge_amt.php");
        GridView grid = (GridView) pay.findViewById(R.id.payGrid);
        // Picks the grid's second amount (position 1), which opens the dialog whose AliPay row is
        // clicked next.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.AliPay_ll).performClick();
        // the payer's side: the order is paid as soon as the server has made it, before the app
        // (whose looper does not run meanwhile) hears back and asks for the new balance
        long end = System.currentTimeMillis() + 10000;
        // Both the call and its reply are checked, so the order exists on the server before it is
        // paid below; Thread.yield leaves the main looper untouched.
        while (server.callsTo("alipay/rsa_sign.php").isEmpty() || server.callsTo("alipay/rsa_sign.php").get(0).reply == null) {
            assertTrue("the order's signing", System.currentTimeMillis() < end);
            Thread.yield();
        }
        // State is fresh for each test and holds only this order, so the first key is it.
        // payOrder's result is asserted so that a missing order fails here, not at the balance.
        assertTrue(ListEndpoints.payOrder(server.state(), ListEndpoints.orders(server.state()).keySet().iterator().next()));

        // 3400 is the balance the server holds once the paid order is counted; the wallet shows it
        // only after the app's own refresh.
        waitUntil("the wallet's refresh", () -> "3400".equals(text(wallet, R.id.tv_money)));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3400, u.balance);
    }

    @Test
    public void payPageLoadsTheBuiltUrlAndLeavingRefreshesTheWallet() {
        State.User u = login(100);
        PersonalMoneyActivity wallet = Robolectric.setupActivity(PersonalMoneyActivity.class);
        // The bid and feat given here are expected at the end of the built URL.
        GhostPaySelectActivity select = Robolectric.buildActivity(GhostPaySelectActivity.class,
                new Intent().putExtra("bid", "1001").putExtra("feat", "48")).setup().get();
        select.findViewById(R.id.AliPay_ll).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), next.getComponent().getClassName());

        PayWebActivity web = Robolectric.buildActivity(PayWebActivity.class, next).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.pay_webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.readerapp.example/api/app/pay/?at="));
        // The URL carries the uid and token written at login.
        assertTrue(url, url.contains("&tid=1&uid=" + u.uid + "&token=" + u.token + "&source=2&bvc="));
        // aid is empty because the intent carries none.
        assertTrue(url, url.endsWith("&bid=1001&aid=&feat=48"));

        // Raised on the server only, so 3400 on screen proves that leaving the page refreshed the
        // wallet.
        u.balance = 3400;
        web.findViewById(R.id.navigation_back).performClick();
        waitUntil("the wallet's refresh", () -> "3400".equals(text(wallet, R.id.tv_money)));
        assertTrue(web.isFinishing());
    }

    @Test
    public void autoPayListsTheSubscriptionsAndCancelsOne() {
        State.User u = login(0);
        // Subscriptions are written straight into the user's server state; the first row below is
        // expected to be 1001.
        WalletEndpoints.subscribe(server.state(), u, "1001");
        WalletEndpoints.subscribe(server.state(), u, "1002");
        AutoPaySettingActivity settings = Robolectric.setupActivity(AutoPaySettingActivity.class);
        awaitCall("p/member_subscribe_list.php");
        ListView list = (ListView) settings.findViewById(R.id.lv_book);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The title is the catalogue's title for book 1001.
        assertEquals("星河远行记", ((TextView) row.findViewById(R.id.tv_autoPayTitle)).getText().toString());

        row.findViewById(R.id.tv_autoPayCancel).performClick();
        // On the reply the list shrinks from 2 rows to 1, and so does the user's subscriptions
        // array on the server.
        assertEquals("1001", awaitCall("p/member_subscribe_cancel.php").param("bid"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("取消订阅成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, u.extra.getAsJsonArray("subscriptions").size());
    }

    @Test
    public void autoPayRetryAfterANetworkErrorReloads() {
        State.User u = login(0);
        WalletEndpoints.subscribe(server.state(), u, "1001");
        // Going offline before setup makes the first list load fail; awaitReplies lets that
        // failure be delivered before the network returns.
        offline();
        AutoPaySettingActivity settings = Robolectric.setupActivity(AutoPaySettingActivity.class);
        awaitReplies();
        online();
        // The retry view left by the failed load reloads the list, this time from the server.
        settings.findViewById(R.id.retry).performClick();
        awaitCall("p/member_subscribe_list.php");
        assertEquals(1, ((ListView) settings.findViewById(R.id.lv_book)).getAdapter().getCount());
    }

    @Test
    public void autoPaySendsNothingWhenNotLoggedIn() {
        // Empty token and uid, with the logged-out flag.
        MyApplication.getInstance().setIds("", "", false);
        Robolectric.setupActivity(AutoPaySettingActivity.class);
        // Waiting for every queued request first means that an unwanted list call would already be
        // recorded when it is checked.
        awaitReplies();
        assertTrue(server.callsTo("p/member_subscribe_list.php").isEmpty());
    }
}
