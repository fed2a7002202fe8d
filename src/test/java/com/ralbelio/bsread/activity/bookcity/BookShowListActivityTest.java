/*
 * Checks paging in the tag book list. open starts the activity with type u and a keyword, confirms
 * that the keyword reached tag.php and the title, and returns the LoadMoreListView. Tests grow the
 * server catalogue with addTestBooks and count rows with books, which drops footer rows. They
 * cover paging until an empty page, a first page too short to page, and a failed page that is
 * asked for again.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralbelio.bsread.R;
import com.ralbelio.jframework.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import server.ListEndpoints;
import server.Reply;
import support.AppTestBase;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookShowListActivityTest extends AppTestBase {

    private LoadMoreListView open(String kw) {
        Intent intent = new Intent(app, BookShowListActivity.class).putExtra("type", "u").putExtra("kw", kw);
        // visible() is added so the list sits in a shown window before the tests scroll it.
        BookShowListActivity activity = Robolectric.buildActivity(BookShowListActivity.class, intent).setup().visible().get();
        assertEquals(kw, awaitCall("tag.php").param("kw"));
        assertEquals(kw, ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        return (LoadMoreListView) activity.findViewById(R.id.LMll_bookShowList);
    }

    /** Adds count books of the category 测试 to the server's catalogue. */
    private void addTestBooks(int count) {
        JsonArray catalogue = server.state().books();
        for (int i = 0; i < count; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", "t" + i);
            b.addProperty("title", "测试书" + i);
            b.addProperty("category", "测试");
            catalogue.add(b);
        }
    }

    private int books(LoadMoreListView list) {
        // Footer views are counted by getCount, so they are subtracted; with 30 books and one
        // footer, getCount is 31 and this returns 30.
        return list.getCount() - list.getFooterViewsCount();
    }

    @Test
    public void loadMorePagesUntilTheServerHasNoMore() {
        addTestBooks(35);
        LoadMoreListView list = open("测试");
        // 35 books paged by 30: the first page has 30, page 2 brings the last 5, and page 3 finds
        // none, which shows the end notice while the count stays at 35.
        assertEquals(30, books(list));

        scrollToEnd(list);
        assertEquals("2", awaitCall("tag.php").param("p"));
        assertEquals(35, books(list));

        scrollToEnd(list);
        assertEquals("3", awaitCall("tag.php").param("p"));
        assertEquals(35, books(list));
        assertEquals(">_< 真的没有啦", ((TextView) list.findViewById(R.id.footer_notice)).getText().toString());
    }

    @Test
    public void aShortFirstPageEndsThePaging() {
        // 玄幻 has a single seeded book, fewer than a page, so no footer is added and scrolling to
        // the end sends no second request.
        LoadMoreListView list = open("玄幻");
        assertEquals(1, books(list));
        assertEquals(0, list.getFooterViewsCount());
        scrollToEnd(list);
        awaitReplies();
        assertEquals(1, server.callsTo("tag.php").size());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        addTestBooks(52);
        LoadMoreListView list = open("测试");

        // The tag handler is swapped for one that always fails, so the page-2 request fails.
        // Registering the list endpoints again restores the normal handler, and the retry must ask
        // for page 2 again rather than page 3; 30 + 22 gives all 52 books.
        server.handle("tag.php", call -> Reply.fail(1001, "繁忙"));
        scrollToEnd(list);
        assertEquals("2", awaitCall("tag.php").param("p"));
        new ListEndpoints().register(server);
        loadMoreOfflineThenOnline(list);
        assertEquals("2", awaitCall("tag.php").param("p"));
        assertEquals(52, books(list));
    }
}
