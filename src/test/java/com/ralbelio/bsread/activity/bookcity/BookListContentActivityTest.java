/*
 * Exercises the book-list content screen and the tag screen it links to, using the test server's
 * seeded lists. The first test follows a whole path: it loads list bl2, checks the header, tags
 * and books, and opens a book detail that carries the page's feat. It then opens a tag, builds the
 * tag activity from the started intent and opens a list from there. Other tests cover a subject
 * list, a tag load that fails offline and recovers through retry, and an unknown list id that
 * shows the empty view.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.jframework.widget.flowlayout.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookListContentActivityTest extends AppTestBase {

    @Test
    public void aBookListShowsItsHeaderTagsAndBooks() {
        Intent intent = new Intent(app, BookListContentActivity.class)
                .putExtra("id", "bl2").putExtra("type", "bl").putExtra("feat", "26");
        BookListContentActivity activity = Robolectric.buildActivity(BookListContentActivity.class, intent).setup().get();
        // The id from the intent must be the id sent to the content endpoint; every later check
        // depends on the server answering for bl2.
        assertEquals("bl2", awaitCall("booklist_cont.php").param("id"));

        assertEquals("雨天适合读的温柔故事", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Four books are expected both in the header text and in the list adapter, so the two must
        // agree.
        assertEquals("共4本书", ((TextView) activity.findViewById(R.id.tv_bookNum)).getText().toString());
        // Each tag is its own child view of the FlowLayout, in server order, so child 0 is the
        // first tag.
        FlowLayout tags = (FlowLayout) activity.findViewById(R.id.FL_tag);
        assertEquals(3, tags.getChildCount());
        assertEquals("温情", ((TextView) tags.getChildAt(0)).getText().toString());
        ListView books = (ListView) activity.findViewById(R.id.LL_bookList);
        assertEquals(4, books.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        // a book opens its detail with this page's feat
        books.performItemClick(books.getAdapter().getView(1, null, books), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1005", detail.getStringExtra("bid"));
        // feat travels from this page's intent to the detail intent unchanged.
        assertEquals("26", detail.getStringExtra("feat"));

        // a tag opens that tag's book lists
        tags.getChildAt(0).performClick();
        Intent tagIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookListTagActivity.class.getName(), tagIntent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the tag screen is built from the
        // captured intent to continue the flow.
        BookListTagActivity tagActivity = Robolectric.buildActivity(BookListTagActivity.class, tagIntent).setup().get();
        assertEquals("温情", awaitCall("booklist_tag.php").param("kw"));
        assertEquals("温情书单区", ((TextView) tagActivity.findViewById(R.id.navigation_title)).getText().toString());
        ListView lists = (ListView) tagActivity.findViewById(R.id.lv_book);
        assertEquals(1, lists.getAdapter().getCount());
        lists.performItemClick(lists.getAdapter().getView(0, null, lists), 0, 0);
        Intent content = shadowOf(tagActivity).getNextStartedActivity();
        assertEquals(BookListContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("bl2", content.getStringExtra("id"));
        // The tag screen sends its own feat, 35, rather than passing on 26 from the first page.
        assertEquals("35", content.getStringExtra("feat"));
    }

    @Test
    public void aSubjectOfThreeBooksShowsThem() {
        Intent intent = new Intent(app, BookListContentActivity.class).putExtra("id", "zt1").putExtra("type", "zt");
        BookListContentActivity activity = Robolectric.buildActivity(BookListContentActivity.class, intent).setup().get();
        // The zt type is sent with no feat, and subject zt1 holds three books.
        awaitCall("booklist_cont.php");
        assertEquals(3, ((ListView) activity.findViewById(R.id.LL_bookList)).getAdapter().getCount());
    }

    @Test
    public void aFailedTagLoadOffersARetry() {
        // Built while offline, the first load fails and the empty view with its retry button
        // shows; going online before the click lets the second load succeed and hide that view.
        offline();
        BookListTagActivity activity = Robolectric.buildActivity(BookListTagActivity.class,
                new Intent(app, BookListTagActivity.class).putExtra("kw", "温情")).setup().get();
        awaitReplies();
        View empty = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        online();
        activity.findViewById(R.id.retry).performClick();
        awaitCall("booklist_tag.php");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_book)).getAdapter().getCount());
    }

    @Test
    public void anUnknownBookListShowsNoContent() {
        Intent intent = new Intent(app, BookListContentActivity.class).putExtra("id", "none").putExtra("type", "bl");
        BookListContentActivity activity = Robolectric.buildActivity(BookListContentActivity.class, intent).setup().get();
        awaitCall("booklist_cont.php");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // An id the server does not know yields no books, so the empty view shows its no-content
        // message instead of an empty list.
        assertEquals("暂无内容，试试其他类别吧", ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
    }
}
