/*
 * Drives the chapter-download screen for book 1001 against the test server: a full coin purchase
 * followed by the download service, a purchase split between vouchers and coins, and a balance too
 * small to pay. Each test sets up its account with open, which reprices the book's chapters on the
 * server, creates a logged-in user with matching server-side and phone-side balances, launches the
 * activity and waits for the download list request. The tests then select chapters in the
 * expandable list, read the summary text views and press the download button. After that they
 * check server state, the local BalanceStore, the chapter database and the intents the activity
 * started.
 */
package com.ralbelio.bsread.activity.bookcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.personal.GhostPayActivity;
import com.ralbelio.bsread.service.DownloadBookService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import cj.BookDatabase;
import cn.BalanceStore;
import server.State;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadActivityTest extends AppTestBase {

    /** A logged-in user with balance coins and vouchers on the server and on the phone; chapters 3 and 4 of book 1001 cost 10 each. */
    private BookDownloadActivity open(int balance, int vouchers) {
        // Every chapter of the seeded book is repriced so only chapters 3 and 4 cost anything;
        // with four chapters stored, selecting chapter 3 costs 10 and selecting the whole group
        // costs 20.
        for (JsonElement e : server.state().book("1001").getAsJsonArray("chapters")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            e.getAsJsonObject().addProperty("price", id.equals("3") || id.equals("4") ? 10 : 0);
        }
        State.User u = server.state().newUser("13800000009", "secret", "读者");
        u.balance = balance;
        // No voucher entry is added when vouchers is zero, so only a caller that asks for vouchers
        // starts with one, and that one entry carries the whole amount as a string.
        if (vouchers > 0) {
            JsonObject voucher = new JsonObject();
            voucher.addProperty("amount", String.valueOf(vouchers));
            u.array("vouchers").add(voucher);
        }
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        // The phone-side balance and vouchers mirror the server values so both sides start in
        // agreement; the tests later assert on each side separately.
        new BalanceStore(app).setBi(String.valueOf(balance)).setVouchers(String.valueOf(vouchers));
        Intent intent = new Intent(app, BookDownloadActivity.class).putExtra("bid", "1001").putExtra("title", "星河远行记");
        BookDownloadActivity activity = Robolectric.buildActivity(BookDownloadActivity.class, intent).setup().get();
        // Waiting here means the chapter list has been answered before any test touches the list
        // view.
        awaitCall("p/member_download_list.php");
        return activity;
    }

    private static String text(BookDownloadActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void paysOnceDownloadsAndHoldsTheChapters() throws Exception {
        BookDownloadActivity activity = open(100, 0);
        assertEquals(4, BookDatabase.getInstance().getChapters(app, "1001").size());   // the list is stored, not wiped
        ExpandableListView list = activity.findViewById(R.id.expandlist_chapterList);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The single group is titled by its range of chapters 1 to 20, which covers the four
        // stored chapters, so group 0 holds every chapter.
        assertEquals("第1章--第20章", ((model.ChapterGroup) list.getExpandableListAdapter().getGroup(0)).getTitle());
        list.expandGroup(0);
        // After expanding group 0, flat position 0 is the group header, so positions 1 to 4 map to
        // chapters 1 to 4.
        list.performItemClick(null, 3, 0);                      // chapter 3
        assertEquals("已选择1章", text(activity, R.id.tv_selectorChapterList));
        assertEquals("总价：10书币", text(activity, R.id.tv_selectorChapterPrime));
        // The group checkbox is reached by building the group view through the adapter and
        // clicking it, which selects all four chapters; the total is 20 because chapters 1 and 2
        // are free.
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.id_group_checkbox).performClick();
        assertEquals("已选择4章", text(activity, R.id.tv_selectorChapterList));
        assertEquals("总价：20书币", text(activity, R.id.tv_selectorChapterPrime));

        Button download = activity.findViewById(R.id.bt_download);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        awaitCall("p/member_download_pay.php");
        // Paying 20 of the user's 100 coins leaves 80 on the server.
        assertEquals(80, server.state().users.values().iterator().next().balance);

        // The activity only starts the download service, so the test builds the service itself and
        // runs onHandleIntent through reflection, with access forced, on this thread.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadBookService.class.getName(), service.getComponent().getClassName());
        DownloadBookService downloader = Robolectric.buildService(DownloadBookService.class, service).create().get();
        Method handle = DownloadBookService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(downloader, service);
        // The test waits for the button label to change to its finished text before reading the
        // broadcasts and the downloading flag.
        waitUntil("the download result", () -> download.getText().toString().equals("下载完成"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "loading".equals(i.getStringExtra("download_result"))));
        assertFalse(MyApplication.getInstance().isDownloading());
        assertNotNull(BookDatabase.getInstance().getChapter("1001", 4));
        // The balance is read again to show that the download charged nothing beyond the single
        // payment.
        assertEquals(80, server.state().users.values().iterator().next().balance);
    }

    @Test
    public void vouchersPayFirstThenCoins() {
        // With 15 coins and a voucher worth 10, the 20-coin order uses the whole voucher first and
        // then 10 coins, leaving 15 - 10 = 5. Both the server and BalanceStore are checked, so the
        // new amounts must also be written back locally.
        BookDownloadActivity activity = open(15, 10);
        ExpandableListView list = activity.findViewById(R.id.expandlist_chapterList);
        list.expandGroup(0);
        list.performItemClick(null, 3, 0);                      // chapter 3
        list.performItemClick(null, 4, 0);                      // chapter 4: 20 in all
        Button download = activity.findViewById(R.id.bt_download);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        awaitCall("p/member_download_pay.php");
        State.User u = server.state().users.values().iterator().next();
        assertEquals(0, u.array("vouchers").size());
        assertEquals(5, u.balance);
        assertEquals("0", new BalanceStore(app).getVouchers());
        assertEquals("5", new BalanceStore(app).getBi());
    }

    @Test
    public void tooLittleBalanceOpensTheRechargeAndDownloadsNothing() {
        // Five coins cannot cover chapter 4's price of 10, so the button offers to recharge
        // instead and opens GhostPayActivity. The later checks confirm that there was no pay call,
        // no started service, no stored chapter and no change to the balance.
        BookDownloadActivity activity = open(5, 0);
        ExpandableListView list = activity.findViewById(R.id.expandlist_chapterList);
        list.expandGroup(0);
        list.performItemClick(null, 4, 0);                      // chapter 4, 10 coins
        Button download = activity.findViewById(R.id.bt_download);
        assertEquals("余额不足，充值并购买", download.getText().toString());
        download.performClick();
        assertEquals(GhostPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pending replies are let through first, so an empty pay-call list does not just mean a
        // request still in flight.
        awaitReplies();
        assertTrue(server.callsTo("p/member_download_pay.php").isEmpty());
        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(BookDatabase.getInstance().getChapter("1001", 4));
        assertEquals(5, server.state().users.values().iterator().next().balance);
    }
}
