/*
 * Reads board rows through BasicBookInfo's JSONObject constructor and converts each one into the
 * adapter's BookItem on demand.
 */
package model;

import bean.BookItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A book on a ranking board (leaderboard.php): its id, title, cover and author, shown by
 * adapter.BookAdapter and opened in the book detail.
 */
public class RankBook extends BasicBookInfo {
    private static final long serialVersionUID = 1L;

    private RankBook(JSONObject o) {
        super(o);
    }

    /** Reads the board's books; keys: bid (or id), title, img_url (or pic), author. Null gives an empty list. */
    public static List<RankBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, RankBook::new);
    }

    /** The BookItem of this book, as adapter.BookAdapter holds its rows. */
    public BookItem toBookItem() {
        // A new item is made on every call. Only id, title, cover and author are copied; any intro
        // the row had does not reach the BookItem.
        BookItem item = new BookItem();
        item.setBookId(getBid());
        item.setTitle(getTitle());
        item.setCover(getImgUrl());
        item.setAuthor(getAuthor());
        return item;
    }
}
