/*
 * Exercises the charge, purchase, voucher, red pack and recommend-vote screens against seeded
 * server state. Most tests log in by setting ids on MyApplication. The tests use offline() and
 * online() around requests to check how a screen retries after a network failure. Private
 * LoadMoreListView fields are reached through reflection, so load-more can be triggered without
 * scrolling. The purchase test wraps an endpoint handler so one reply arrives late, which lets it
 * check how tab switches behave while requests are still in flight.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.jframework.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import cc.AppConfig;
import server.ListEndpoints;
import server.State;
import server.StubServer;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class PersonalRecordsTest extends AppTestBase {

    private State.User login() {
        State.User u = server.state().newUser("13800000021", "secret", "读者");
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        return u;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chargeRecordsPageThirtyAndEmptyOpensRecharge() throws Exception {
        State.User u = login();
        // With no orders, the empty view and its hint show, and toCharge_btn opens
        // GhostPayActivity.
        PersonalChargeRecordActivity empty = Robolectric.setupActivity(PersonalChargeRecordActivity.class);
        awaitCall("p/member_recharge_record.php");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals("暂无充值记录", text(empty, R.id.hint_text));
        empty.findViewById(R.id.toCharge_btn).performClick();
        assertEquals(GhostPayActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        // Adds 31 paid orders, each with a unique orderNo, one more than the 30-row page.
        for (int i = 0; i < 31; i++) {
            ListEndpoints.Order o = new ListEndpoints.Order();
            o.orderNo = "alipay" + i;
            o.uid = u.uid;
            o.money = 10;
            o.channel = "alipay";
            ListEndpoints.orders(server.state()).put(o.orderNo, o);
            ListEndpoints.payOrder(server.state(), o.orderNo);
        }
        PersonalChargeRecordActivity activity = Robolectric.setupActivity(PersonalChargeRecordActivity.class);
        awaitCall("p/member_recharge_record.php");
        LoadMoreListView list = activity.findViewById(R.id.LMll_moreChargeRecord);
        assertEquals(30, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Reads the private onLoadMoreListener field so load-more can be called directly.
        Field listener = LoadMoreListView.class.getDeclaredField("onLoadMoreListener");
        listener.setAccessible(true);
        // The load-more made while offline fails. The one made back online must ask for page "2"
        // again and add the 31st row.
        offline();
        ((LoadMoreListView.OnLoadMoreListener) listener.get(list)).onLoadMore();
        awaitReplies();
        online();
        ((LoadMoreListView.OnLoadMoreListener) listener.get(list)).onLoadMore();
        assertEquals("2", awaitCall("p/member_recharge_record.php").param("p"));
        assertEquals(31, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The last adapter item is the footer. It is hidden once no further page remains.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void boughtBooksAndRecordsEachTabItsListAndDetail() {
        State.User u = login();
        JsonObject bought = new JsonObject();
        JsonArray ids = new JsonArray();
        // Book 1001 has chapters 3 and 4 bought. The books tab then shows 1 row and the records
        // tab 2 rows.
        ids.add("3");
        ids.add("4");
        bought.add("1001", ids);
        u.extra.add("bought", bought);
        // The original handler is saved, then wrapped: every member_purchase_book_record reply is
        // held back until the latch is counted down, and then produced by the saved handler.
        StubServer.Handler records = server.handler("p/member_purchase_book_record.php");
        CountDownLatch held = new CountDownLatch(1);
        server.handle("p/member_purchase_book_record.php", call -> {
            while (held.getCount() > 0) {
                server.state().wait(10);      // the server answers its other calls meanwhile
            }
            return records.handle(call);
        });
        PersonalBuyBookRecordActivity activity = Robolectric.setupActivity(PersonalBuyBookRecordActivity.class);
        LoadMoreListView list = activity.findViewById(R.id.LMll_buyBookRecord);
        // The books tab fills while the records reply is still held, showing that the two tabs
        // load independently.
        waitUntil("the first tab's books", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        held.countDown();       // the second tab's reply comes later: the first tab keeps its list
        awaitCall("p/member_purchase_book_record.php");
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        // male_rb is the books tab and famale_rb the records tab. Switching twice while a refresh
        // is in flight must end with the records list of 2, not a late books reply.
        activity.findViewById(R.id.male_rb).performClick();       // the tab changes while a refresh is in flight
        activity.findViewById(R.id.famale_rb).performClick();
        awaitReplies();
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        activity.findViewById(R.id.male_rb).performClick();
        awaitCall("p/member_buy_book.php");
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bid"));
        // Opening a bought book passes bid "1001" and feat "36" to BookDetailActivity.
        assertEquals("36", detail.getStringExtra("feat"));

        // The detail screen is built with only a bid extra and lists the two bought chapters.
        PersonalBuyBookDetailActivity info = Robolectric.buildActivity(PersonalBuyBookDetailActivity.class,
                new Intent(app, PersonalBuyBookDetailActivity.class).putExtra("bid", "1001")).setup().get();
        awaitCall("p/member_buy_bookinfo.php");
        ListView chapters = info.findViewById(R.id.ll_payChapterDetail);
        assertEquals(2, chapters.getAdapter().getCount());
    }

    @Test
    public void vouchersRetryAfterANetworkErrorReloads() {
        State.User u = login();
        JsonObject v = new JsonObject();
        v.addProperty("amount", "10");
        JsonArray vouchers = new JsonArray();
        vouchers.add(v);
        u.extra.add("vouchers", vouchers);
        // Offline at start, so the first load fails. Clicking retry once back online must reload
        // and show the one voucher.
        offline();
        PersonalVouchersActivity activity = Robolectric.setupActivity(PersonalVouchersActivity.class);
        awaitReplies();
        online();
        activity.findViewById(R.id.retry).performClick();
        awaitCall("p/member_vouchers.php");
        assertEquals(1, ((ListView) activity.findViewById(R.id.vouchers_lv)).getAdapter().getCount());
    }

    @Test
    public void vouchersListRulesAndUseToRead() {
        State.User u = login();
        JsonObject v = new JsonObject();
        v.addProperty("amount", "10");
        v.addProperty("source", "每日签到");
        JsonArray vouchers = new JsonArray();
        vouchers.add(v);
        u.extra.add("vouchers", vouchers);
        PersonalVouchersActivity activity = Robolectric.setupActivity(PersonalVouchersActivity.class);
        awaitCall("p/member_vouchers.php");
        assertEquals(1, ((ListView) activity.findViewById(R.id.vouchers_lv)).getAdapter().getCount());
        activity.findViewById(R.id.vouchersUseRule_tv).performClick();
        assertEquals(HelperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing to read with a voucher sets RESULT_OK and finishes the activity.
        activity.findViewById(R.id.useVouchersRead_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redPackShowsCashRefusesWithdrawAndConverts() {
        // A tourist user whose idfv is DEVICE_ID, so the tourist login from this device matches
        // it; the red pack amount and balance arrive in that login reply.
        State.User u = server.state().newUser(null, null, "游客");     // this phone's tourist: the login reply carries the cash
        u.tourist = true;
        u.extra.addProperty("idfv", DEVICE_ID);
        u.extra.addProperty("redpack", "2.50");
        u.balance = 500;
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.tv_visitor_login).performClick();
        awaitCall("p/member_login_tourist_jud.php");
        RedPackActivity activity = Robolectric.setupActivity(RedPackActivity.class);
        assertEquals("2.50元", text(activity, R.id.tv_countMoney));
        activity.findViewById(R.id.bt_exchange).performClick();
        assertEquals("账户余额小于30元，无法提现", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.bt_convertBookMoney).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Withdrawing below 30 is refused. Converting 2.50 gives 2.50 × 100 = 250.0 coins.
        assertEquals("账户余额：2.50元。可换250.0个书币。", ((TextView) dialog.findViewById(R.id.tv_convert_message)).getText().toString());
        dialog.findViewById(R.id.bt_confirm).performClick();
        awaitCall("i/income_coins.php");
        // The server balance goes from 500 to 750 and the red pack to 0.00, while the locally held
        // balance string keeps the login value of 500.
        assertEquals(750, u.balance);
        assertEquals("0.00元", text(activity, R.id.tv_countMoney));
        assertEquals("书币转换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("500", MyApplication.getInstance().getAppConfig().getBalance());
    }

    @Test
    public void redPackWithNoCashRefusesWithdraw() {
        RedPackActivity activity = Robolectric.setupActivity(RedPackActivity.class);
        // With no session the amount is blank, so only the unit shows, and withdrawal is still
        // refused.
        assertEquals("元", text(activity, R.id.tv_countMoney));
        activity.findViewById(R.id.bt_exchange).performClick();
        assertEquals("账户余额小于30元，无法提现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendVotesCountHelpAndCharge() {
        AppConfig config = new AppConfig();
        // The vote count shown in tv_money comes from the AppConfig set here, not from the server.
        config.set(AppConfig.VOTES, "7");
        MyApplication.getInstance().setAppConfig(config);
        PersonalRecommendVotesActivity activity = Robolectric.setupActivity(PersonalRecommendVotesActivity.class);
        assertEquals("7", text(activity, R.id.tv_money));
        activity.findViewById(R.id.navigation_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendedVotesHelpActivity.class.getName(), help.getComponent().getClassName());
        activity.findViewById(R.id.charge).performClick();
        Intent charge = shadowOf(activity).getNextStartedActivity();
        assertEquals(GhostPayActivity.class.getName(), charge.getComponent().getClassName());
        // Charging from the votes screen opens GhostPayActivity with feat "49".
        assertEquals("49", charge.getStringExtra("feat"));

        RecommendedVotesHelpActivity page = Robolectric.buildActivity(RecommendedVotesHelpActivity.class, help).setup().get();
        assertEquals("file:///android_asset/helptuijian.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
