/*
 * Opens the week's hot searches from the search screen and checks the list it shows. The tap's
 * Intent is fed to a new CommonBookSingleListActivity, which loads channel/week_hot_search.php,
 * shows one row per server book and opens the detail with feat "23".
 */
package com.ralbelio.bsread.activity.common;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.bsread.activity.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppTestBase;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonBookSingleListActivityTest extends AppTestBase {

    @Test
    public void theWeeksHotSearchesOpenFromSearchAndListTheServersBooks() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // a tap well apart from any earlier one (ClickGuard drops taps within 500 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick on the list view itself, not on a row, is what must start the hot-search
        // list.
        search.findViewById(R.id.lv_hotSearch).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(CommonBookSingleListActivity.class.getName(), intent.getComponent().getClassName());

        CommonBookSingleListActivity activity = Robolectric.buildActivity(CommonBookSingleListActivity.class, intent).setup().get();
        awaitCall("channel/week_hot_search.php");
        assertEquals("本周热搜", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.content_lv);
        // The row count must equal the server's whole book list.
        assertEquals(server.state().books().size(), list.getAdapter().getCount());

        // The row view is built with getView and passed in, unlike the null views used elsewhere.
        // The detail must carry feat "23".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("23", detail.getStringExtra("feat"));
    }
}
