/*
 * Robolectric tests cover the book detail screen and the screens it leads to: the shelf, the
 * catalogue, the fan lists and rewards. They run against the test server from AppTestBase. Screens
 * are built from the Intents the app itself makes, either directly or via a static start(...) on a
 * host Activity. Tests then wait on the endpoint each screen calls before reading its views and
 * adapters. login(balance) puts an account with a set balance into server state and MyApplication.
 * Some tests then check server-side state, such as the shelf, footprints and balance, as well as
 * the UI.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.LoginActivity;
import com.ralbelio.bsread.activity.ReadActivity;
import com.ralbelio.bsread.activity.personal.FansIntroActivity;
import com.ralbelio.bsread.activity.personal.GhostPayActivity;
import com.ralbelio.bsread.bean.personal.FanInfo;
import com.ralbelio.jframework.widget.flowlayout.FlowLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import adapter.StillAdapter;
import bean.BookInfo;
import cj.BookDatabase;
import fragment.ExceptionalFragment;
import fragment.FanRankFragment;
import model.HotWordBean;
import server.State;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Book detail, shelf add, catalogue, fans and rewards. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest extends AppTestBase {

    private BookDetailActivity openDetail(String bid, String title) {
        // The cover URL points at the test server, so image loading stays on the local server.
        Intent intent = new Intent(app, BookDetailActivity.class).putExtra("bid", bid).putExtra("title", title)
                .putExtra("img_url", server.url() + "/covers/" + bid + ".jpg");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // The screen's views are filled from book.php, so the checks below need that call first.
        awaitCall("book.php");
        return activity;
    }

    private State.User login(int balance) {
        State.User u = server.state().newUser("13800000001", "secret", "读者甲");
        // The balance is set on the server-side user, so reward tests can check the amount that is
        // taken.
        u.balance = balance;
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        return u;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheBookAndChangesStills() {
        BookDetailActivity activity = openDetail("1001", "星河远行记");
        assertEquals("星河远行记", text(activity, R.id.tv_title));
        assertEquals("林墨", text(activity, R.id.tv_author));
        assertTrue(text(activity, R.id.expandable_text).startsWith("少年林舟"));
        // The flow layout holds one child per tag of the book, three for book 1001.
        assertEquals(3, ((FlowLayout) activity.findViewById(R.id.flow_layout)).getChildCount());
        assertEquals("第四章 归来", text(activity, R.id.tv_new_chapter));
        assertEquals("共4章", text(activity, R.id.tv_directory));
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_comment)).getAdapter().getCount());
        ListAdapter others = ((ListView) activity.findViewById(R.id.authorOtherBook_lv)).getAdapter();
        assertEquals(2, others.getCount());
        StillAdapter stills = (StillAdapter) ((GridView) activity.findViewById(R.id.grid_still)).getAdapter();
        List<HotWordBean> before = stills.getData();
        assertEquals(4, before.size());
        activity.findViewById(R.id.tv_still_change).performClick();
        // assertNotSame checks that the change button puts a new list into StillAdapter. The list
        // still holds 4 stills.
        assertNotSame(before, stills.getData());
        assertEquals(4, stills.getData().size());
    }

    @Test
    public void detailShowsAFreeOfferOnlyWhileItRuns() {
        BookDetailActivity running = openDetail("1001", "星河远行记");
        // While the offer runs, both the free badge and the original price are shown.
        assertEquals(View.VISIBLE, running.findViewById(R.id.img_free).getVisibility());
        assertEquals(View.VISIBLE, running.findViewById(R.id.tv_originalPrize).getVisibility());
        BookDetailActivity coming = openDetail("1006", "山村医生");   // its offer starts tomorrow
        assertEquals(View.GONE, coming.findViewById(R.id.img_free).getVisibility());
    }

    @Test
    public void addToShelfPutsTheBookOnBothShelves() {
        State.User u = login(0);
        BookDetailActivity activity = openDetail("1002", "青石巷的雨");
        activity.findViewById(R.id.addBookToBookCase_tv).performClick();
        awaitCall("p/member_bookshelf_add.php");
        assertEquals("已加入", text(activity, R.id.addBookToBookCase_tv));
        // Adding must record the book in the local BookDatabase and also in the server user's
        // shelf.
        assertTrue(BookDatabase.getInstance().isAdded("1002"));
        assertTrue(u.extra.getAsJsonArray("shelf").toString().contains("1002"));
        assertEquals("[\"1002\"]", u.array("footprints").toString());   // the detail went in the history
    }

    @Test
    public void catalogueListsFlipsOpensAndWorksOffline() throws Exception {
        // The catalogue needs only a BookInfo with id, title and a chapter_count of 4, parsed from
        // minimal JSON.
        BookInfo info = BookInfo.parse(new JSONObject("{\"id\":\"1001\",\"title\":\"星河远行记\",\"chapter_count\":4}"));
        Intent intent = new Intent(app, BookCatalogActivity.class).putExtra("bookInfoBean", info);
        BookCatalogActivity activity = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        awaitCall("chapter_list.php");
        ListView list = (ListView) activity.findViewById(R.id.lv_bookCatalog);
        assertEquals(4, list.getAdapter().getCount());
        // The navigation button flips the order of the list, and its label then reads "倒序".
        activity.findViewById(R.id.navigation_checkAll).performClick();
        assertEquals("倒序", text(activity, R.id.navigation_checkAll));
        // Tapping a chapter starts ReadActivity, which must set up without finishing at once.
        list.performItemClick(null, 0, 0);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(ReadActivity.class, read).setup().get().isFinishing());

        // A null active network makes the app see itself as offline.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BookCatalogActivity offline = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        // The second catalogue still lists 4 chapters, while chapter_list.php was called only once
        // in total. The offline list therefore comes from data kept by the first load.
        assertEquals(4, ((ListView) offline.findViewById(R.id.lv_bookCatalog)).getAdapter().getCount());
        assertEquals(1, server.callsTo("chapter_list.php").size());
    }

    @Test
    public void catalogueShowsAFailedLoadAndRetries() throws Exception {
        BookInfo info = BookInfo.parse(new JSONObject("{\"id\":\"1001\",\"title\":\"星河远行记\",\"chapter_count\":4}"));
        // The catalogue opens while offline, so it shows the empty view with its network message.
        offline();
        BookCatalogActivity activity = Robolectric.buildActivity(BookCatalogActivity.class,
                new Intent(app, BookCatalogActivity.class).putExtra("bookInfoBean", info)).setup().get();
        awaitReplies();
        View empty = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("网络貌似不给力", text(activity, R.id.empty_text));
        // After going back online, the retry button must load the chapters and hide the empty
        // view.
        online();
        activity.findViewById(R.id.retry).performClick();
        awaitCall("chapter_list.php");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(4, ((ListView) activity.findViewById(R.id.lv_bookCatalog)).getAdapter().getCount());
    }

    @Test
    public void fansListAndRankingTabs() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Goes through FanListActivity.start with a server-hosted cover, as a real caller does.
        FanListActivity.start(host, "1003", server.url() + "/covers/1003.jpg", "剑出寒山", "林墨");
        Intent intent = shadowOf(host).getNextStartedActivity();
        FanListActivity activity = Robolectric.buildActivity(FanListActivity.class, intent).setup().get();
        awaitCall("book_fans.php");
        ListAdapter fans = ((ListView) activity.findViewById(R.id.LL_fanList)).getAdapter();
        assertEquals(3, fans.getCount());
        // The fan list keeps the server's order, with "老书虫" first.
        assertEquals("老书虫", ((FanInfo) fans.getItem(0)).getUserName());

        FanListSubActivity sub = Robolectric.buildActivity(FanListSubActivity.class,
                new Intent(app, FanListSubActivity.class).putExtra("bid", "1003")).setup().get();
        // Each of the three ranking tabs makes its own book_fans.php call, so the count reaches 4
        // including the earlier fan list.
        waitUntil("three rankings", () -> server.callsTo("book_fans.php").size() == 4);
        awaitReplies();
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : sub.getSupportFragmentManager().getFragments()) {
            if (f instanceof FanRankFragment) {
                tabs.add(f);
            }
        }
        assertEquals(3, tabs.size());
        int[] expected = {1, 2, 3};
        // The tabs are taken in fragment-manager order and must hold 1, 2 and 3 fans.
        for (int i = 0; i < 3; i++) {
            ListView rank = (ListView) tabs.get(i).getView().findViewById(R.id.lv_fan_rank);
            assertEquals(expected[i], rank.getAdapter().getCount());
        }
    }

    @Test
    public void fansListWithoutACoverStillShowsTheFans() {
        // An empty img_url must not stop the fan list from loading.
        FanListActivity activity = Robolectric.buildActivity(FanListActivity.class, new Intent(app, FanListActivity.class)
                .putExtra("bid", "1003").putExtra("title", "剑出寒山").putExtra("img_url", "").putExtra("book_author", "林墨"))
                .setup().get();
        awaitCall("book_fans.php");
        assertEquals(3, ((ListView) activity.findViewById(R.id.LL_fanList)).getAdapter().getCount());
    }

    private ExceptionalAndRecommendActivity openReward() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty first argument and book 1004 are passed straight through to start.
        ExceptionalAndRecommendActivity.start(host, "", "1004");
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ExceptionalAndRecommendActivity.class, intent).setup().get();
    }

    private static Fragment rewardTab(ExceptionalAndRecommendActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The reward tab is the ExceptionalFragment whose "tab" argument is 0. Throwing makes
            // a missing tab fail with a clear message.
            if (f instanceof ExceptionalFragment && f.getArguments().getInt("tab") == 0) {
                return f;
            }
        }
        throw new AssertionError("no reward tab");
    }

    @Test
    public void rewardTakesTheBalanceAndShowsInFans() {
        State.User u = login(1000);
        ExceptionalAndRecommendActivity activity = openReward();
        Fragment reward = rewardTab(activity);
        reward.getView().findViewById(R.id.bt_exceptional_submit).performClick();
        awaitCall("p/member_reward.php");
        // One submit with the default amount takes 100, so 1000 - 100 = 900.
        assertEquals(900, u.balance);
        assertEquals("打赏成功", ((TextView) reward.getView().findViewById(R.id.tv_exceptional_result)).getText().toString());
        FanListActivity fans = Robolectric.buildActivity(FanListActivity.class, new Intent(app, FanListActivity.class)
                .putExtra("bid", "1004").putExtra("title", "深海回声").putExtra("img_url", "x").putExtra("book_author", "周远"))
                .setup().get();
        awaitCall("book_fans.php");
        ListAdapter list = ((ListView) fans.findViewById(R.id.LL_fanList)).getAdapter();
        // Every row is checked, so the test does not depend on where the new fan appears in the
        // list.
        boolean shown = false;
        for (int i = 0; i < list.getCount(); i++) {
            shown |= "读者甲".equals(((FanInfo) list.getItem(i)).getUserName());
        }
        assertTrue(shown);
    }

    @Test
    public void rewardShortOfBalanceGoesToRecharge() {
        // A balance of 50 is below the 100 that one submit takes, so the screen must start
        // GhostPayActivity to top up.
        login(50);
        ExceptionalAndRecommendActivity activity = openReward();
        Fragment reward = rewardTab(activity);
        reward.getView().findViewById(R.id.bt_exceptional_submit).performClick();
        awaitCall("p/member_reward.php");
        assertEquals(GhostPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardLoggedOutGoesToLogin() {
        // When logged out, the reward entry on the detail screen must go to LoginActivity and not
        // open the reward screen.
        MyApplication.getInstance().setLoggedIn(false);
        BookDetailActivity activity = openDetail("1001", "星河远行记");
        activity.findViewById(R.id.llReward).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fansIntroListsItsRules() {
        FansIntroActivity activity = Robolectric.buildActivity(FansIntroActivity.class).setup().get();
        ListAdapter rules = ((ListView) activity.findViewById(R.id.lv_fans)).getAdapter();
        // The adapter holds 5 String[] items, and each item's first entry is the rule's title.
        assertEquals(5, rules.getCount());
        assertEquals("什么是粉丝值", ((String[]) rules.getItem(0))[0]);
    }
}
