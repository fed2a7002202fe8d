/*
 * Checks the reading history screen against footprints seeded with ReadEndpoints.addFootprint: the
 * first page, the next page requested with the "day" parameter, opening a book, and clearing. Both
 * tests set the user's ids on MyApplication before the activity starts, so its first request
 * carries that session. Row counts subtract the footer views, because LoadMoreListView counts its
 * footer as a row.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.jframework.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ReadEndpoints;
import server.State;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class PersonalFootPrintActivityTest extends AppTestBase {

    @Test
    public void listsPagesOpensAndClearsTheHistory() {
        State.User u = server.state().newUser("13800000011", "secret", "读者");
        // Adds eight footprints, 1001 to 1008; the list shows the newest first.
        for (int id = 1001; id <= 1008; id++) {
            ReadEndpoints.addFootprint(u, String.valueOf(id));      // 1008 read last
        }
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        PersonalFootPrintActivity activity = Robolectric.setupActivity(PersonalFootPrintActivity.class);
        awaitCall("p/member_recent_history.php");
        LoadMoreListView list = activity.findViewById(R.id.loadMoreLV_myRead);
        assertEquals("8", ((TextView) activity.findViewById(R.id.tv_readNum)).getText().toString());
        // The first page holds 5 of the 8 rows, while tv_readNum already shows the total of 8.
        assertEquals(5, list.getCount() - list.getFooterViewsCount());

        // Calling onScrollStateChanged with SCROLL_STATE_IDLE directly triggers a load-more. The
        // second request must carry day "2", and it brings the remaining 3 rows, making 8.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        awaitCall("p/member_recent_history.php");
        assertEquals("2", server.callsTo("p/member_recent_history.php").get(1).param("day"));
        assertEquals(8, list.getCount() - list.getFooterViewsCount());

        // Position 0 is the last book read, so the detail intent carries bid "1008".
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1008", detail.getStringExtra("bid"));

        // Clearing asks for confirmation first; after the clear call, the counter, the list and
        // the server's footprints array are all empty.
        activity.findViewById(R.id.navigation_checkAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        awaitCall("p/member_clear_history.php");
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_readNum)).getText().toString());
        assertEquals(0, list.getCount() - list.getFooterViewsCount());
        assertEquals(0, u.extra.getAsJsonArray("footprints").size());
    }

    @Test
    public void aLoadMoreLostToTheNetworkAsksForThatPageAgain() {
        State.User u = server.state().newUser("13800000012", "secret", "读者");
        for (int id = 1001; id <= 1008; id++) {
            ReadEndpoints.addFootprint(u, String.valueOf(id));
        }
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        PersonalFootPrintActivity activity = Robolectric.setupActivity(PersonalFootPrintActivity.class);
        awaitCall("p/member_recent_history.php");
        LoadMoreListView list = activity.findViewById(R.id.loadMoreLV_myRead);
        // A load-more that fails while offline must be asked again for page 2 once back online,
        // not skipped to page 3.
        loadMoreOfflineThenOnline(list);
        assertEquals("2", awaitCall("p/member_recent_history.php").param("day"));
        assertEquals(8, list.getCount() - list.getFooterViewsCount());
    }
}
