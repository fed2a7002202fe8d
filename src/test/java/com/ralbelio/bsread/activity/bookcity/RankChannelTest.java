/*
 * Exercises the ranking and channel screens against the test server inherited from AppTestBase.
 * Each test launches an activity with Robolectric, waits for its request with awaitCall or
 * waitUntil, then reads adapters and views and checks which Intent a tap starts. The static
 * helpers build ranking launch intents, read TextViews and copy adapter contents. Some tests
 * reshape the server first, through RankEndpoints state or a handle override. That change must be
 * in place before the activity is built, because setup() already sends the request.
 */
package com.ralbelio.bsread.activity.bookcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.common.CommonBookListActivity;
import com.ralbelio.bsread.activity.common.CommonRefreshBookListActivity;

import cn.iwgang.countdownview.CountdownView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.RankEndpoints;
import server.Reply;
import support.AppTestBase;

/** Ranks and channels. */
@RunWith(RobolectricTestRunner.class)
public class RankChannelTest extends AppTestBase {

    /**
     * Builds an explicit intent by class name with the extras these tests give a ranking screen.
     * feat "17" reappears on the detail intent in rankTabsListTheBoardAndOpenADetail, so changing
     * it here means changing that assertion too.
     */
    private static Intent rank(Class<?> screen, String type, String classType) {
        return new Intent().setClassName("com.ralbelio.bsread", screen.getName())
                .putExtra("title", "榜").putExtra("type", type).putExtra("rank_class_type", classType)
                .putExtra("feat", "17").putExtra("sfea", "1");
    }

    /**
     * Casts the view with that id to TextView, so a non-text view fails with ClassCastException
     * and a missing id fails with NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Copies the items into a new list so the snapshot stays fixed after the adapter's contents
     * change, which lets the guess-change check compare before and after.
     */
    private static List<Object> items(GridView grid) {
        List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(grid.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void rankTabsListTheBoardAndOpenADetail() {
        // setup() runs the lifecycle through resume, so the leaderboard request has gone out
        // before awaitCall looks for it, and its type must echo the intent's "sytj".
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, rank(RankActivity.class, "sytj", "1")).setup().get();
        assertEquals("sytj", awaitCall("leaderboard.php").param("type"));
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp)).getAdapter();
        String[] firsts = {"星河远行记", "剑出寒山", "山村医生"};
        // Each of the three pager pages must hold a 5-row list whose first row shows that page's
        // own title.
        for (int i = 0; i < 3; i++) {
            ListView list = pages.getItem(i).getView().findViewById(R.id.lv_rank);
            assertEquals(5, list.getAdapter().getCount());
            assertEquals(firsts[i], text(list.getAdapter().getView(0, null, list), R.id.tv_listBookTitle));
        }
        ListView week = pages.getItem(0).getView().findViewById(R.id.lv_rank);
        // Clicks row 1 of the first page with a null view. The started detail must carry bid 1003
        // and the feat "17" that rank() put on the launch intent.
        week.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("bid"));
        assertEquals("17", detail.getStringExtra("feat"));
    }

    @Test
    public void singleBoardShowsNetworkErrorThenEmptyState() throws Exception {
        // Empties the wbfy board's week list before the screen exists, so once the network is back
        // the reply is valid but has no rows.
        RankEndpoints.boards(server.state()).getAsJsonObject("wbfy").add("week", new JsonArray());
        // While offline the first load fails asynchronously, hence waitUntil rather than an
        // immediate visibility check.
        offline();
        RankWbfyActivity activity = Robolectric.buildActivity(RankWbfyActivity.class, rank(RankWbfyActivity.class, "wbfy", "1")).setup().get();
        View empty = activity.findViewById(R.id.empty_view);
        waitUntil("the network error", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("网络貌似不给力", text(empty, R.id.empty_text));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.retry).getVisibility());

        // Back online, retry must send leaderboard.php again. The same empty view then shows the
        // no-content text and hides retry, so the error and empty states share one view.
        online();
        empty.findViewById(R.id.retry).performClick();
        awaitCall("leaderboard.php");
        assertEquals("暂无内容，试试其他类别吧", text(empty, R.id.empty_text));
        assertEquals(View.GONE, empty.findViewById(R.id.retry).getVisibility());
    }

    @Test
    public void rankIndexListsBoardsWithTopThree() {
        ZDRankActivity activity = Robolectric.setupActivity(ZDRankActivity.class);
        awaitCall("leaderboard_index.php");
        ListView list = activity.findViewById(R.id.lv_top);
        // Eight rows are expected from the default index reply. Row 0 is the sytj board and row 7
        // is the last one.
        assertEquals(8, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("大神榜", text(first, R.id.tv_rank_title));
        assertEquals("星河远行记", text(first, R.id.tv_top1));
        assertEquals("深海回声", text(first, R.id.tv_top3));
        assertEquals("书海行舟", text(list.getAdapter().getView(7, null, list), R.id.tv_top1));
        first.performClick();
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals("sytj", board.getStringExtra("type"));
        assertEquals("1", board.getStringExtra("sfea"));
    }

    @Test
    public void rankIndexWithoutSomeBoardsListsTheRest() {
        // The reply holds only the sytj board with a single title, yet the list must still have 8
        // rows. So the row count does not follow the keys present in the reply, and the absent
        // boards must not break the screen.
        JsonObject data = new JsonObject();
        JsonArray top = new JsonArray();
        top.add("星河远行记");
        data.add("sytj", top);
        server.handle("leaderboard_index.php", call -> Reply.ok(data));
        ZDRankActivity activity = Robolectric.setupActivity(ZDRankActivity.class);
        awaitCall("leaderboard_index.php");
        ListView list = activity.findViewById(R.id.lv_top);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("星河远行记", text(list.getAdapter().getView(0, null, list), R.id.tv_top1));
    }

    @Test
    public void channelHomeFillsSectionsAndCountsDown() {
        // channel_type 0 gives a request with type "n" and the title 男频, against type "u" and 女频
        // for channel_type 1 further down.
        Intent boy = new Intent().putExtra("channel_type", 0);
        BoyOrGirlChannelActivity activity = Robolectric.buildActivity(BoyOrGirlChannelActivity.class, boy).setup().get();
        assertEquals("n", awaitCall("channel.php").param("type"));
        assertEquals("男频", text(activity.getWindow().getDecorView(), R.id.navigation_title));
        assertEquals(3, ((GridView) activity.findViewById(R.id.grid_EditorPush)).getAdapter().getCount());
        // The editor-pick label is the size of the whole server book list plus 本; for example, 10
        // books give "10本".
        int books = server.state().books().size();
        assertEquals(books + "本", text(activity.getWindow().getDecorView(), R.id.tv_EditorPushNum));
        assertEquals(6, ((GridView) activity.findViewById(R.id.grid_hotPush)).getAdapter().getCount());
        // Categories are split over two grids, so only their sum is fixed at 8.
        assertEquals(8, ((GridView) activity.findViewById(R.id.grid_category_1)).getAdapter().getCount()
                + ((GridView) activity.findViewById(R.id.grid_category_2)).getAdapter().getCount());
        // Free offers: the soonest-ending unexpired one (1005, an hour) drives the countdown.
        GridView free = activity.findViewById(R.id.grid_timeFree);
        assertEquals(3, free.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_free_on_time).getVisibility());
        long remain = ((CountdownView) activity.findViewById(R.id.cv_countdownView)).getRemainTime();
        // The countdown must lie within 10 seconds under one hour (3 600 000 ms), which allows for
        // the time between the server creating the offer and this read.
        assertTrue("remain " + remain, remain > 3590000 && remain <= 3600000);

        // 换一换 draws six of the eight guesses anew.
        GridView guess = activity.findViewById(R.id.grid_guessYouLike);
        List<Object> shown = items(guess);
        activity.findViewById(R.id.tv_guess_change).performClick();
        assertEquals(6, guess.getAdapter().getCount());
        // After the change the grid must again show 6 items, and they must differ from the
        // snapshot taken before the tap.
        assertTrue(!shown.equals(items(guess)));

        activity.findViewById(R.id.tv_free_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonRefreshBookListActivity.class.getName(), more.getComponent().getClassName());
        // The free-offers more link opens the refreshing list with set "4". The editor count then
        // opens the plain list, handed every server book as a serializable extra.
        assertEquals("4", more.getStringExtra("set"));
        activity.findViewById(R.id.tv_EditorPushNum).performClick();
        Intent editors = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBookListActivity.class.getName(), editors.getComponent().getClassName());
        assertEquals(books, ((List<?>) editors.getSerializableExtra("list_book_detail")).size());

        BoyOrGirlChannelActivity girl = Robolectric.buildActivity(BoyOrGirlChannelActivity.class,
                new Intent().putExtra("channel_type", 1)).setup().get();
        // The boy activity's request is already recorded, so the girl channel's request is the
        // second call to channel.php, at index 1.
        waitUntil("the girl channel", () -> server.callsTo("channel.php").size() == 2);
        assertEquals("u", server.callsTo("channel.php").get(1).param("type"));
        assertEquals("女频", text(girl.getWindow().getDecorView(), R.id.navigation_title));
    }

    @Test
    public void channelWithoutAFeaturedBookFillsTheOtherSections() {
        // The reply's seven sets are all empty and its category list has one entry. The intent
        // carries no channel_type.
        JsonObject data = new JsonObject();
        for (int i = 1; i <= 7; i++) {
            data.add("set" + i, new JsonArray());
        }
        JsonArray categories = new JsonArray();
        JsonObject category = new JsonObject();
        category.addProperty("keyword", "玄幻");
        categories.add(category);
        data.add("category", categories);
        server.handle("channel.php", call -> Reply.ok(data));
        BoyOrGirlChannelActivity activity = Robolectric.buildActivity(BoyOrGirlChannelActivity.class, new Intent()).setup().get();
        awaitCall("channel.php");
        // With nothing to feature, the empty view must stay GONE and the single category must fill
        // grid_category_1.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, ((GridView) activity.findViewById(R.id.grid_category_1)).getAdapter().getCount());
    }
}
