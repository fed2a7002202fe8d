/*
 * Checks selecting and deleting books on the shelf-management screen. open() saves each book in
 * the local BookDatabase and passes the same list in the launch intent. Row taps toggle a
 * selection counted on the delete label, and deleting asks for confirmation in a dialog. Complete
 * returns the remaining books as the result. When logged in, deletion also sends the ids to the
 * server shelf.
 */
package com.ralbelio.bsread.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbelio.bsread.MyApplication;
import com.ralbelio.bsread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import bean.BookItem;
import cj.BookDatabase;
import server.State;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class MyBookManageActivityTest extends AppTestBase {

    /**
     * Each id becomes a BookItem titled 书 plus the id, stored locally and listed in argument
     * order, so grid positions follow the arguments.
     */
    private MyBookManageActivity open(String... ids) {
        ArrayList<BookItem> shelf = new ArrayList<>();
        for (String id : ids) {
            BookItem book = new BookItem();
            book.setBookId(id);
            book.setTitle("书" + id);
            BookDatabase.getInstance().addBook(app, book);
            shelf.add(book);
        }
        Intent intent = new Intent(app, MyBookManageActivity.class).putExtra("list_bookshelf", shelf);
        return Robolectric.buildActivity(MyBookManageActivity.class, intent).setup().get();
    }

    @Test
    public void selectsSelectsAllDeletesAfterConfirmAndReturnsTheRest() {
        MyBookManageActivity activity = open("1001", "1002", "1003");
        GridView grid = activity.findViewById(R.id.myBook_grid);
        TextView delete = activity.findViewById(R.id.deleteCount_tv);

        // getView builds the row for position 1, and clicking it toggles that book; the delete
        // label shows the selection count.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("删除(1)", delete.getText().toString());
        // Select-all toggles: the first tap selects all 3, the second clears back to 0.
        activity.findViewById(R.id.navigation_checkAll).performClick();
        assertEquals("删除(3)", delete.getText().toString());
        activity.findViewById(R.id.navigation_checkAll).performClick();
        assertEquals("删除(0)", delete.getText().toString());

        grid.getAdapter().getView(1, null, grid).performClick();
        delete.performClick();
        // The dialog repeats the count, and only confirming removes book 1002 from the database.
        assertEquals("您确定要删除所选的 1 本书籍吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(BookDatabase.getInstance().isAdded("1002"));
        assertTrue(BookDatabase.getInstance().isAdded("1001"));

        // Complete returns RESULT_OK with the remaining books in order, so 1003 sits at index 1
        // after 1001.
        activity.findViewById(R.id.navigation_complete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<?> rest = (ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("list_bookshelf");
        assertEquals(2, rest.size());
        assertEquals("1003", ((BookItem) rest.get(1)).getBookId());
    }

    @Test
    public void localDeletionOfACheckedAndAnUncheckedBookTakesBothOffTheShelf() {
        MyBookManageActivity activity = open("1001", "1002", "1003");
        GridView grid = activity.findViewById(R.id.myBook_grid);
        ((BookItem) grid.getAdapter().getItem(0)).setChecked(true);
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        activity.findViewById(R.id.deleteCount_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(BookDatabase.getInstance().isAdded("1001"));
        assertFalse(BookDatabase.getInstance().isAdded("1002"));

        activity.findViewById(R.id.navigation_complete).performClick();
        ArrayList<?> rest = (ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("list_bookshelf");
        assertEquals(1, rest.size());
        assertEquals("1003", ((BookItem) rest.get(0)).getBookId());
    }

    @Test
    public void loggedInDeletionTakesTheBookOffTheServerShelf() {
        // With a server shelf of 1001 and 1002, deleting row 1 must send bids 1002. The server
        // shelf must become the JSON array holding 1001, and only 1002 must leave the local
        // database.
        State.User u = server.state().newUser("13800000001", "secret", "读者甲");
        u.array("shelf").add("1001");
        u.array("shelf").add("1002");
        MyApplication.getInstance().setIds(u.token, u.uid, true);
        MyBookManageActivity activity = open("1001", "1002");
        GridView grid = activity.findViewById(R.id.myBook_grid);
        grid.getAdapter().getView(1, null, grid).performClick();
        activity.findViewById(R.id.deleteCount_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("1002", awaitCall("p/member_bookshelf_del.php").param("bids"));
        assertEquals("[\"1001\"]", u.array("shelf").toString());
        assertFalse(BookDatabase.getInstance().isAdded("1002"));
        assertTrue(BookDatabase.getInstance().isAdded("1001"));
    }
}
