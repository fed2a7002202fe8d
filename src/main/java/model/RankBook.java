package model;

import bean.BookItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A book on a ranking board (leaderboard.php): its id, title, cover and author, shown by
 * adapter.BookAdapter and opened in the book detail.
 */
public class RankBook implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bid;
    private String title;
    private String imgUrl;
    private String author;

    /** Reads the board's books; keys: bid (or id), title, img_url (or pic), author. Null gives an empty list. */
    public static List<RankBook> parseList(JSONArray array) {
        List<RankBook> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            RankBook book = new RankBook();
            book.bid = o.optString("bid", o.optString("id"));
            book.title = o.optString("title");
            book.imgUrl = o.optString("img_url", o.optString("pic"));
            book.author = o.optString("author");
            list.add(book);
        }
        return list;
    }

    public String getBid() {
        return bid;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAuthor() {
        return author;
    }

    /** The BookItem of this book, as adapter.BookAdapter holds its rows. */
    public BookItem toBookItem() {
        BookItem item = new BookItem();
        item.setBookId(bid);
        item.setTitle(title);
        item.setCover(imgUrl);
        item.setAuthor(author);
        return item;
    }
}
