/*
 * Runs ReadActivity on a two-chapter book that holdBook writes straight into BookDatabase, so
 * reading needs no chapter request. open() starts the activity with a BookInfo extra and waits for
 * outstanding replies, and page() fetches the PageWidget that lays out and turns the text. The
 * assertions read getReadPos() as [chapter, page start, page end]: after one turn the new start
 * equals the old end. Tests turn pages by taps or by direct nextPage and prevPage calls. They then
 * check the page headline, the position, the menus, the bookmarks, the position restored on
 * reopening, and a chapter held only as a preview.
 */
package com.ralbelio.bsread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ralbelio.bsread.R;
import com.ralbelio.bsread.activity.bookcity.ReadingFinishActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bean.BookInfo;
import ce.ChapterContent;
import cj.BookDatabase;
import cj.PageTracker;
import cj.ThemeHelper;
import cn.Prefs;
import cu.PageWidget;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest extends AppTestBase {
    /**
     * The same id keys the saved chapters and the BookInfo built in open(), so both always refer
     * to one book.
     */
    private static final String BID = "1001";

    /** Holds a two-chapter book on the phone: 40 numbered paragraphs per chapter. */
    private void holdBook(boolean secondChapterFull) throws Exception {
        JSONArray list = new JSONArray();
        for (int c = 1; c <= 2; c++) {
            list.put(new JSONObject().put("id", "" + c).put("cpid", "" + c).put("title", "第" + c + "章"));
            StringBuilder text = new StringBuilder();
            for (int p = 1; p <= 40; p++) {
                // Each line names its chapter and paragraph number, so the headline of any page
                // shows where reading stands.
                text.append("章").append(c).append("段").append(p).append('\n');
            }
            // When secondChapterFull is false, chapter 2 is saved as a PartialChapterContent
            // holding one short line. Chapter 1 is always saved full.
            if (c == 2 && !secondChapterFull) {
                ChapterContent.PartialChapterContent preview = new ChapterContent.PartialChapterContent();
                preview.setContent("章2段1 试读");
                BookDatabase.getInstance().saveChapter(BID, c, preview);
            } else {
                ChapterContent.FullChapterContent full = new ChapterContent.FullChapterContent();
                full.setContent(text.toString());
                BookDatabase.getInstance().saveChapter(BID, c, full);
            }
        }
        // The list is saved after the chapters, wrapped as an array holding one object with
        // chapter_list. Each entry's id and cpid equal its chapter number.
        BookDatabase.getInstance().saveChapters(app, BID, new JSONArray().put(new JSONObject().put("chapter_list", list)));
    }

    private ActivityController<ReadActivity> open() throws Exception {
        BookInfo info = BookInfo.parse(new JSONObject().put("id", BID).put("title", "星河远行记").put("status", 1));
        Intent intent = new Intent(app, ReadActivity.class).putExtra("bookInfoBean", info);
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        // awaitReplies lets any request fired during setup finish before a test inspects the
        // screen.
        awaitReplies();
        return controller;
    }

    private static PageWidget page(ReadActivity activity) {
        // The reader view is taken as the first child of the frame. The cast fails if another view
        // is placed before it.
        return (PageWidget) ((FrameLayout) activity.findViewById(R.id.flReadWidget)).getChildAt(0);
    }

    /**
     * theme is a private field of PageWidget, so reflection reads it. Renaming that field breaks
     * this helper.
     */
    private static int themeOf(PageWidget widget) throws Exception {
        java.lang.reflect.Field theme = PageWidget.class.getDeclaredField("theme");
        theme.setAccessible(true);
        return theme.getInt(widget);
    }

    /**
     * Down and up at one point, 50 ms apart, make a tap rather than a drag. As the tests use it, x
     * picks the action: near the right edge turns to the next page, near the left edge goes back,
     * and the middle opens the menus.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensAtTheFirstPageTurnsPagesAndLeadsIntoTheNextChapter() throws Exception {
        holdBook(true);
        ReadActivity activity = open().get();
        PageWidget widget = page(activity);
        assertEquals("章1段1", widget.getHeadLine());
        // Index 2 is where the first page ends. After a right-edge tap, the next page must start
        // at exactly that offset (index 1).
        int firstPageEnd = widget.getReadPos()[2];

        tap(widget, widget.getWidth() - 5, widget.getHeight() / 2f);   // right side: next page
        assertEquals(firstPageEnd, widget.getReadPos()[1]);
        assertNotEquals("章1段1", widget.getHeadLine());
        tap(widget, 5, widget.getHeight() / 2f);                         // left side: back
        assertEquals("章1段1", widget.getHeadLine());

        // Chapter 1 has 40 lines and every page holds at least one, so 40 turns are enough to
        // cross into chapter 2. The loop stops as soon as index 0 changes.
        for (int i = 0; i < 40 && widget.getReadPos()[0] == 1; i++) {
            widget.nextPage();
        }
        assertEquals(2, widget.getReadPos()[0]);
        assertEquals("章2段1", widget.getHeadLine());
        // prevPage on the first page of chapter 2 must go back into chapter 1.
        widget.prevPage();
        assertEquals(1, widget.getReadPos()[0]);

        // past the last page of the last chapter: reading finished
        for (int i = 0; i < 80; i++) {
            // 80 turns are more than enough: one turn leaves chapter 1's last page, and chapter
            // 2's 40 lines make at most 40 pages.
            widget.nextPage();
        }
        assertEquals(ReadingFinishActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menusFontThemeNightAndMarks() throws Exception {
        holdBook(true);
        ReadActivity activity = open().get();
        PageWidget widget = page(activity);
        // A tap in the middle opens the top and bottom menus together.
        tap(widget, widget.getWidth() / 2f, widget.getHeight() / 2f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBookReadBottom).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mLlBookReadTop).getVisibility());

        int pageEnd = widget.getReadPos()[2];
        activity.findViewById(R.id.tvFontsizePlus).performClick();
        // Position 2 in the theme grid is stored through PageTracker. Night mode then sets the
        // widget's theme to NIGHT and writes isNight to Prefs.
        assertTrue(widget.getReadPos()[2] < pageEnd);                    // bigger text, less on a page

        GridView themes = activity.findViewById(R.id.gvTheme);
        themes.performItemClick(null, 2, 2);
        assertEquals(2, PageTracker.getInstance().getTheme());
        activity.findViewById(R.id.iv_changeDayOrNight).performClick();
        assertTrue(Prefs.getInstance().getBoolean("isNight", false));
        assertEquals(ThemeHelper.NIGHT, themeOf(widget));
        assertEquals(2, PageTracker.getInstance().getTheme());           // the day theme is kept

        // The mark is added one page in, and the reader then steps back. Choosing the mark must
        // therefore move forward to the marked headline.
        widget.nextPage();
        String marked = widget.getHeadLine();
        activity.findViewById(R.id.tvBookMark).performClick();
        activity.findViewById(R.id.tvAddMark).performClick();
        assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
        ListView marks = activity.findViewById(R.id.lvMark);
        assertEquals(1, marks.getAdapter().getCount());
        widget.prevPage();
        marks.performItemClick(null, 0, 0);
        assertEquals(marked, widget.getHeadLine());
    }

    @Test
    public void reopeningTheBookReturnsToThePage() throws Exception {
        holdBook(true);
        ActivityController<ReadActivity> first = open();
        PageWidget widget = page(first.get());
        widget.nextPage();
        widget.nextPage();
        String line = widget.getHeadLine();
        // The full pause, stop and destroy sequence runs every lifecycle step in which the
        // position can be stored. A new activity on the same book must then show the headline from
        // two pages in.
        first.pause().stop().destroy();

        ReadActivity again = open().get();
        assertEquals(line, page(again).getHeadLine());
    }

    @Test
    public void draggingTheChapterBarToItsStartOpensTheFirstChapter() throws Exception {
        holdBook(true);
        ReadActivity activity = open().get();
        PageWidget widget = page(activity);
        // Starting in chapter 2 makes the move to chapter 1 visible. Progress 0 with fromUser true
        // is how a drag to the bar's start reaches the listener. Chapter 1 is stored locally, so
        // no loading dialog must stay open.
        widget.setPosition(new int[]{2, 0, 0});
        SeekBar bar = activity.findViewById(R.id.seekbarChapters);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 0, true);
        assertEquals(1, widget.getReadPos()[0]);
        assertFalse(activity.getLoadingDialog().isShowing());
    }

    @Test
    public void openingAtAChapterWithNoListOnThePhoneAsksForTheList() throws Exception {
        BookInfo info = BookInfo.parse(new JSONObject().put("id", BID).put("title", "星河远行记").put("status", 1));
        // No holdBook is called here, so no chapter list is stored. Opening at chapter 1 then
        // makes the activity ask for the list.
        Intent intent = new Intent(app, ReadActivity.class).putExtra("bookInfoBean", info).putExtra("specify_of_chapters", 1);
        ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        awaitReplies();
        // the list's URL is blank in the app, so the request fails without reaching the server
        assertFalse(activity.getLoadingDialog().isShowing());
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidChapterNotBoughtShowsOnlyItsPreview() throws Exception {
        holdBook(false);
        ReadActivity activity = open().get();
        PageWidget widget = page(activity);
        widget.setPosition(new int[]{2, 0, 0});
        assertEquals(2, widget.getReadPos()[0]);
        assertEquals("章2段1 试读", widget.getHeadLine());
        // holdBook(false) left chapter 2 as a single preview line. The whole preview fits on one
        // page, so the page ends at the preview's length of 7 characters.
        assertEquals("章2段1 试读".length(), widget.getReadPos()[2]);
        // The chapter request's URL and the partial-chapter key are blank in the app, so the
        // server's answer and the pay panel cannot come: the request fails without reaching it.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_payChapterHint).getVisibility());
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }
}
