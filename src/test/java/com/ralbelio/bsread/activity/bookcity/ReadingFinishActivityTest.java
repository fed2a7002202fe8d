/*
 * Checks the screen shown after a book's last chapter. The end extra picks the hint text, and on
 * the finished screen a chapter_last.php reply fills a six-book recommendation grid that the
 * change link pages through.
 */
package com.ralbelio.bsread.activity.bookcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adapter.StillAdapter;
import model.HotWordBean;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class ReadingFinishActivityTest extends AppTestBase {

    /**
     * Opens the screen for book 1001 with an empty cover URL; only end differs between launches,
     * "0" for still being written and "1" for finished.
     */
    private ReadingFinishActivity open(String end) {
        Intent intent = new Intent(app, ReadingFinishActivity.class)
                .putExtra("bid", "1001").putExtra("img_url", "").putExtra("title", "星河远行记").putExtra("end", end);
        return Robolectric.buildActivity(ReadingFinishActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheHintAndPagesTheRecommendedBooks() {
        ReadingFinishActivity writing = open("0");
        assertEquals("作者正在写作中....打赏一下吧~", ((TextView) writing.findViewById(R.id.tv_bookHint)).getText().toString());

        ReadingFinishActivity finished = open("1");
        assertEquals("读完啦，感谢您的阅读~", ((TextView) finished.findViewById(R.id.tv_bookHint)).getText().toString());
        awaitCall("chapter_last.php");
        GridView grid = finished.findViewById(R.id.grid_goodConverge);
        assertEquals(6, grid.getAdapter().getCount());
        // Reads the first bid from StillAdapter's data rather than from a drawn view. After the
        // change tap the grid must still hold 6 items but start with another book.
        String first = ((HotWordBean) ((StillAdapter) grid.getAdapter()).getData().get(0)).getBid();

        finished.findViewById(R.id.tv_goodConvergeChange).performClick();
        assertEquals(6, grid.getAdapter().getCount());
        assertNotEquals(first, ((HotWordBean) ((StillAdapter) grid.getAdapter()).getData().get(0)).getBid());
    }
}
