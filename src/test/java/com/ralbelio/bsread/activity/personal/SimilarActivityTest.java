/*
 * Seeds the test server's catalogue with books of one category, opens SimilarActivity for it and
 * pages its LoadMoreListView through the base class's helpers. The first test checks the first
 * class.php page, the load of page 2 at the list's end, the title shown, the bid and feat handed
 * to BookDetailActivity, and that the footer row opens nothing. The second checks that a load-more
 * that failed offline asks for the same page again.
 */
package com.ralbelio.bsread.activity.personal;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.BookDetailActivity;
import com.ralbelio.jframework.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Call;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Similar works of a category, paged. */
@RunWith(RobolectricTestRunner.class)
public class SimilarActivityTest extends AppTestBase {

    @Test
    public void similarWorksOfACategoryPageWithLoadMore() {
        // 31 books against a first page of 30 rows leave exactly one row for page 2.
        for (int i = 0; i < 31; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", "s" + i);
            b.addProperty("title", "同类书" + i);
            b.addProperty("category", "测试");
            server.state().books().add(b);
        }
        Intent intent = new Intent(app, SimilarActivity.class).putExtra("title", "类似作品").putExtra("cid", "测试").putExtra("feat", "5");
        SimilarActivity activity = Robolectric.buildActivity(SimilarActivity.class, intent).setup().get();
        Call first = awaitCall("class.php");
        assertEquals("测试", first.param("cid"));
        assertEquals("类似作品", ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.lv_moreFreeBook);
        // Footer rows are subtracted so that only book rows are counted.
        assertEquals(30, list.getCount() - list.getFooterViewsCount());

        scrollToEnd(list);
        assertEquals("2", awaitCall("class.php").param("p"));
        assertEquals(31, list.getCount() - list.getFooterViewsCount());

        // Position 30 is the one row page 2 added; its book is expected to be s0, and the
        // activity's feat 5 travels on with it.
        list.performItemClick(null, 30, 30);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s0", detail.getStringExtra("bid"));
        assertEquals("5", detail.getStringExtra("feat"));
        // the footer's row opens nothing
        list.performItemClick(null, 31, 31);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoadMoreLostToTheNetworkAsksForThatPageAgain() {
        // 61 books make pages of 30, 30 and 1. If the failed page 2 were skipped, page 3 would
        // leave 31 rows, not 60.
        for (int i = 0; i < 61; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", "s" + i);
            b.addProperty("category", "测试");
            server.state().books().add(b);
        }
        SimilarActivity activity = Robolectric.buildActivity(SimilarActivity.class, new Intent(app, SimilarActivity.class).putExtra("cid", "测试")).setup().get();
        awaitCall("class.php");
        LoadMoreListView list = (LoadMoreListView) activity.findViewById(R.id.lv_moreFreeBook);
        loadMoreOfflineThenOnline(list);
        // p stays 2 because the offline attempt added no page.
        assertEquals("2", awaitCall("class.php").param("p"));
        assertEquals(60, list.getCount() - list.getFooterViewsCount());
    }
}
