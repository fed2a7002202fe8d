/*
 * Covers the free, finished, limited-time free, more-free and special-offer screens against the
 * test server. Small helpers read adapter counts, text and countdown remaining times by view id.
 * books counts the seeded catalogue entries with a given key value, so expected sizes follow the
 * seed data, capped where a grid shows at most six or a page holds five. Each test starts an
 * activity, waits for the endpoint with the type it should ask for, and checks which sections are
 * filled or hidden. The limited-free tests also check that expired or not-yet-started offers are
 * left out.
 */
package com.ralbelio.bsread.activity.bookcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.jframework.widget.LoadMoreListView;

import bean.FreeBook;
import cn.iwgang.countdownview.CountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RankEndpoints;
import support.AppTestBase;

/** Free books and special offers. */
@RunWith(RobolectricTestRunner.class)
public class FreeAndOfferTest extends AppTestBase {

    private static int count(Activity activity, int id) {
        // Works for any AdapterView, so grids and lists share it.
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static long remain(Activity activity, int id) {
        // The remaining time is compared below against a day, 86400000, or an hour, 3600000, in
        // milliseconds.
        return ((CountdownView) activity.findViewById(id)).getRemainTime();
    }

    /** The seed books whose key has that value (others may grow the catalogue). */
    private int books(String key, String value) {
        int n = 0;
        for (com.google.gson.JsonElement b : server.state().books()) {
            // A book counts only when it has the key and its value as a string equals value; books
            // without the key are skipped rather than read as null.
            if (b.getAsJsonObject().has(key) && value.equals(b.getAsJsonObject().get(key).getAsString())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void freeAndFinishedBooksFillGridAndLists() {
        // Type m gives the free screen and type w the finished screen, both from the same activity
        // class.
        FreeAndFinishBookActivity free = Robolectric.buildActivity(FreeAndFinishBookActivity.class,
                new Intent().putExtra("type", "m")).setup().get();
        assertEquals("m", awaitCall("special.php").param("type"));
        assertEquals("免费小说-【最新】", text(free, R.id.title1_tv));
        // The grid holds at most six books, so with ten free books it shows 6 and with four it
        // shows 4.
        assertEquals(Math.min(6, books("price", "0")), count(free, R.id.grid_1));
        assertEquals(3, count(free, R.id.lv_1));
        assertEquals(3, count(free, R.id.lv_2));
        assertEquals(3, count(free, R.id.lv_3));
        free.findViewById(R.id.tv_more).performClick();
        assertEquals(MoreFreeActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());

        FreeAndFinishBookActivity finished = Robolectric.buildActivity(FreeAndFinishBookActivity.class,
                new Intent().putExtra("type", "w")).setup().get();
        // The finished screen's request type is not asserted, so the test waits for its grid to
        // fill instead.
        waitUntil("the finished books", () -> count(finished, R.id.grid_1) > 0);
        assertEquals("完结", text(finished, R.id.navigation_title));
        assertEquals(Math.min(6, books("status", "1")), count(finished, R.id.grid_1));
        // Only the free screen offers the more link; the finished screen hides it.
        assertEquals(View.GONE, finished.findViewById(R.id.tv_more).getVisibility());
    }

    @Test
    public void limitedFreeShowsOffersRunningNowWithCountdowns() {
        FreeOnTimeActivity activity = Robolectric.setupActivity(FreeOnTimeActivity.class);
        assertEquals("x", awaitCall("special.php").param("type"));
        // The running special price (1003, a day left); the expired one (1007) is not shown.
        assertEquals("剑出寒山", text(activity, R.id.tv_title));
        assertEquals("已完结", text(activity, R.id.tv_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_special_price).getVisibility());
        long special = remain(activity, R.id.cv_countdownViewSpecial);
        // The offer has a day left, so the countdown sits just below 86400000; the ten-second
        // window absorbs the time the test itself takes.
        assertTrue("special " + special, special > 86390000 && special <= 86400000);
        // Free: running 1005, 1002, 1001 (soonest end first); 1008 expired, 1006 not started.
        Adapter free = ((AdapterView<?>) activity.findViewById(R.id.grid_freeOnTime)).getAdapter();
        // Three free offers are running, and 1005 comes first because it ends soonest; 1008 must
        // appear nowhere.
        assertEquals(3, free.getCount());
        assertEquals("1005", ((FreeBook) free.getItem(0)).getBid());
        for (int i = 0; i < free.getCount(); i++) {
            assertTrue(!"1008".equals(((FreeBook) free.getItem(i)).getBid()));
        }
        long freeRemain = remain(activity, R.id.cv_countdownViewFreeOnTime);
        // The first free offer has an hour left, so its countdown lies just under 3600000.
        assertTrue("free " + freeRemain, freeRemain > 3590000 && freeRemain <= 3600000);
        assertEquals(3, count(activity, R.id.grid_nextNoticeBoy));
        assertEquals(3, count(activity, R.id.grid_nextNoticeGirl));
        assertEquals(3, count(activity, R.id.grid_oldTimeCrazyBuy));
    }

    @Test
    public void limitedFreeHidesTheSpecialOfferWhenNoneIsRunning() {
        // Removing the first special offer, the running 1003, leaves only the expired one, so the
        // content still shows but the special-price section is hidden.
        RankEndpoints.offers(server.state()).getAsJsonArray("special").remove(0); // only the expired 1007 is left
        FreeOnTimeActivity activity = Robolectric.setupActivity(FreeOnTimeActivity.class);
        awaitCall("special.php");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_special_price).getVisibility());
    }

    @Test
    public void limitedFreeLoadsAgainFromRetryAfterANetworkFailure() {
        // Starting offline makes the first load fail into the empty view; retry after going online
        // brings the content back.
        offline();
        FreeOnTimeActivity activity = Robolectric.setupActivity(FreeOnTimeActivity.class);
        awaitReplies();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        online();
        activity.findViewById(R.id.retry).performClick();
        awaitCall("special.php");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_content).getVisibility());
        assertEquals("剑出寒山", text(activity, R.id.tv_title));
    }

    @Test
    public void moreFreeAsksAgainForAPageThatFailed() {
        MoreFreeActivity activity = Robolectric.setupActivity(MoreFreeActivity.class);
        awaitCall("free_book_list.php");
        LoadMoreListView list = activity.findViewById(R.id.lv_moreFreeBook);
        // The page that failed offline must be asked for again as page 2 once online.
        loadMoreOfflineThenOnline(list);
        assertEquals("2", awaitCall("free_book_list.php").param("p"));
    }

    @Test
    public void moreFreeBooksPageUntilNothingIsLeft() throws Exception {
        MoreFreeActivity activity = Robolectric.setupActivity(MoreFreeActivity.class);
        awaitCall("free_book_list.php");
        LoadMoreListView list = activity.findViewById(R.id.lv_moreFreeBook);
        int free = books("price", "0");
        // Pages hold five books, so the first page shows min(5, free).
        assertEquals(Math.min(5, free), list.getAdapter().getCount() - list.getFooterViewsCount());
        // Pages of 5 until one past the last, which answers that there is no more.
        for (int page = 2; page <= (free + 4) / 5 + 1; page++) {
            scrollToEnd(list);
            assertEquals(String.valueOf(page), awaitCall("free_book_list.php").param("p"));
        }
        assertEquals(free, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The last adapter position is the footer, which carries the end notice.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals(">_< 真的没有啦", ((TextView) footer.findViewById(R.id.footer_notice)).getText().toString());

        // a pull to refresh starts again from the first page
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
        assertEquals("1", awaitCall("free_book_list.php").param("p"));
        assertEquals(Math.min(5, free), list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void specialOffersShowFeaturedOfferAndSections() {
        SpecialPreferenceMoreActivity activity = Robolectric.setupActivity(SpecialPreferenceMoreActivity.class);
        // Type t is the special-offer page; it shows the same running offer, with a day left.
        assertEquals("t", awaitCall("special.php").param("type"));
        assertEquals("剑出寒山", text(activity, R.id.tv_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_special_price).getVisibility());
        long special = remain(activity, R.id.cv_countdownViewSpecial);
        assertTrue("special " + special, special > 86390000 && special <= 86400000);
        assertEquals(3, ((android.view.ViewGroup) activity.findViewById(R.id.flow_layout)).getChildCount());
        assertEquals(6, count(activity, R.id.grid_newBookExplain));
        assertEquals(3, count(activity, R.id.lv_endBookExplain));
        assertEquals(3, count(activity, R.id.grid_enjoyable));
        // This grid shows at most six of the seeded books with sex 1.
        assertEquals(Math.min(6, books("sex", "1")), count(activity, R.id.grid_specialBookExplain));
        assertEquals(3, count(activity, R.id.grid_specialEnjoy));
        assertEquals(6, count(activity, R.id.lv_reviewBook));
    }
}
