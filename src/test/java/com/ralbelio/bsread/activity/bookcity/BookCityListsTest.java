/*
 * Exercises the subject lists and the featured recommendations against the test server. Each test
 * builds the activity, waits for its request with awaitCall, then reads the list adapters and the
 * intent that a row click starts. The intent from one screen is fed into the next screen's
 * builder, so the extras chosen by the first are what the second sends to the server. offline()
 * and online() switch the network around a retry.
 */
package com.ralbelio.bsread.activity.bookcity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.ReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import support.AppTestBase;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** Subjects, featured recommendations. */
public class BookCityListsTest extends AppTestBase {

    @Test
    public void subjectsListAndASubjectShowsItsIntroAndBooks() {
        BookSubjectActivity activity = Robolectric.buildActivity(BookSubjectActivity.class).setup().get();
        awaitCall("booklist.php");
        ListView subjects = (ListView) activity.findViewById(R.id.lv_book);
        assertEquals(2, subjects.getAdapter().getCount());
        // Row 1 is the second subject. Its intent carries the type and id that the content screen
        // then sends, checked here as type zt.
        subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();

        BookSubjectContentActivity content = Robolectric.buildActivity(BookSubjectContentActivity.class, intent).setup().get();
        assertEquals("zt", awaitCall("booklist_cont.php").param("type"));
        assertEquals("人间烟火", ((TextView) content.findViewById(R.id.navigation_title)).getText().toString());
        assertEquals("小城、小食与乡村医生的平凡日子。", ((TextView) content.findViewById(R.id.tv_SpecialContent)).getText().toString());
        assertEquals(3, ((ListView) content.findViewById(R.id.LL_bookList)).getAdapter().getCount());
    }

    @Test
    public void subjectRetryReloadsAfterANetworkError() throws Exception {
        // With the network off, the content screen shows its empty view. The error arrives
        // asynchronously, so the visibility is awaited rather than checked at once.
        offline();
        Intent intent = new Intent(app, BookSubjectContentActivity.class).putExtra("type", "zt").putExtra("id", "zt2");
        BookSubjectContentActivity content = Robolectric.buildActivity(BookSubjectContentActivity.class, intent).setup().get();
        View empty = content.findViewById(R.id.empty_view);
        waitUntil("the network error", () -> empty.getVisibility() == View.VISIBLE);

        online();
        // Retry must send a new request, hide the empty view and fill the list with the subject's
        // three books.
        empty.findViewById(R.id.retry).performClick();
        awaitCall("booklist_cont.php");
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(3, ((ListView) content.findViewById(R.id.LL_bookList)).getAdapter().getCount());
    }

    @Test
    public void featuredRowsOpenTheReaderAtTheirChapter() {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        awaitCall("channel/featured.php");
        ListView list = (ListView) activity.findViewById(R.id.lv_book);
        // The featured list has one row per book in the server's catalogue.
        assertEquals(server.state().books().size(), list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("星河远行记", read.getStringExtra("title"));
        // Row 0 is the first catalogue book, and it opens the reader at chapter 1 through cwid.
        assertEquals("1", read.getStringExtra("cwid"));
        assertEquals("", read.getStringExtra("end"));   // not finished
    }
}
