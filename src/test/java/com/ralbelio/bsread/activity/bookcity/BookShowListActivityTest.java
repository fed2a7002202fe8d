package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralbelio.bsread.R;
import com.ralbelio.jframework.widget.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppTestBase;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookShowListActivityTest extends AppTestBase {

    private LoadMoreListView open(String kw) {
        Intent intent = new Intent(app, BookShowListActivity.class).putExtra("type", "u").putExtra("kw", kw);
        BookShowListActivity activity = Robolectric.buildActivity(BookShowListActivity.class, intent).setup().visible().get();
        assertEquals(kw, awaitCall("tag.php").param("kw"));
        assertEquals(kw, ((TextView) activity.findViewById(R.id.navigation_title)).getText().toString());
        return (LoadMoreListView) activity.findViewById(R.id.LMll_bookShowList);
    }

    /** Scrolls to the last row and lets the list come to rest, as a user's fling does. */
    private void scrollToEnd(LoadMoreListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private int books(LoadMoreListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    @Test
    public void loadMorePagesUntilTheServerHasNoMore() {
        JsonArray catalogue = server.state().books();
        for (int i = 0; i < 35; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", "t" + i);
            b.addProperty("title", "测试书" + i);
            b.addProperty("category", "测试");
            catalogue.add(b);
        }
        LoadMoreListView list = open("测试");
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
        LoadMoreListView list = open("玄幻");
        assertEquals(1, books(list));
        assertEquals(0, list.getFooterViewsCount());
        scrollToEnd(list);
        awaitReplies();
        assertEquals(1, server.callsTo("tag.php").size());
    }
}
