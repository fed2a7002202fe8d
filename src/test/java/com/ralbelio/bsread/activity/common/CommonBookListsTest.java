/*
 * Walks from the boy channel into both list screens it opens, feeding each Intent the channel
 * started into a new Robolectric activity. The handed-in list must show every server book under
 * the editors' title and open a detail on tap. The first-release section loads its rows from
 * channel.php with set 10 and reloads on pull-to-refresh. The channel's own load must finish
 * first, since the editor list is handed the books the channel loaded.
 */
package com.ralbelio.bsread.activity.common;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.bsread.activity.bookcity.BoyOrGirlChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A list handed in by the caller; a channel section with refresh (both from the boy channel). */
@RunWith(RobolectricTestRunner.class)
public class CommonBookListsTest extends AppTestBase {

    @Test
    public void handedInListAndChannelSectionWithRefresh() throws Exception {
        BoyOrGirlChannelActivity channel = Robolectric.buildActivity(BoyOrGirlChannelActivity.class,
                new Intent().putExtra("channel_type", 0)).setup().get();
        awaitCall("channel.php");
        // Total books in server state; the handed-in list must hold exactly this many rows.
        int books = server.state().books().size();

        channel.findViewById(R.id.tv_EditorPushNum).performClick();
        CommonBookListActivity handed = Robolectric.buildActivity(CommonBookListActivity.class,
                shadowOf(channel).getNextStartedActivity()).setup().get();
        assertEquals("主编推荐", ((TextView) handed.findViewById(R.id.navigation_title)).getText().toString());
        ListView list = (ListView) handed.findViewById(R.id.lv_book);
        assertEquals(books, list.getAdapter().getCount());
        // Row 0, clicked with a null view, must open the detail for book 1001.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(handed).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bid"));

        channel.findViewById(R.id.tv_first_more).performClick();
        CommonRefreshBookListActivity section = Robolectric.buildActivity(CommonRefreshBookListActivity.class,
                shadowOf(channel).getNextStartedActivity()).setup().get();
        // The section fetches its rows itself, and its request must ask for set 10.
        assertEquals("10", awaitCall("channel.php").param("set"));
        assertEquals("首发小说", ((TextView) section.findViewById(R.id.navigation_title)).getText().toString());
        ListView rows = (ListView) section.findViewById(R.id.lv_book);
        assertEquals(5, rows.getAdapter().getCount());          // the boy channel's own books

        // A new book with sex "1" goes straight into server state. The row count rising from 5 to
        // 6 after the refresh shows it lands in the boy section.
        JsonObject added = new JsonObject();
        added.addProperty("id", "n1");
        added.addProperty("title", "新上架");
        added.addProperty("sex", "1");
        server.state().books().add(added);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) section.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout has no public call that fires its listener, so the private mListener
        // field is read by reflection and onRefresh is invoked directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Three calls are expected: the channel, the section's first load and the refresh.
        // awaitReplies then lets the reply land before the rows are counted, and the spinner must
        // be off.
        waitUntil("the refresh", () -> server.callsTo("channel.php").size() == 3);
        awaitReplies();
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals(false, refresh.isRefreshing());
    }
}
