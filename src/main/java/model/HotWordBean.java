/*
 * Holds one cover-and-title row. parse reads one object, and parseList applies parse to each
 * object row via JsonRows.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** A book shown by cover and title: book.php's "book_still", the hot search words, the end-of-book picks. */
public class HotWordBean {
    private String bookId = "";
    private String title = "";
    private String coverUrl = "";

    /**
     * json must not be null; parseList only ever passes object rows. id is read only when bid is
     * absent: a bid that is present but empty stays "", unlike with JsonRows.first.
     */
    public static HotWordBean parse(JSONObject json) {
        HotWordBean b = new HotWordBean();
        b.bookId = json.optString("bid", json.optString("id"));
        b.title = json.optString("title");
        b.coverUrl = json.optString("cover");
        return b;
    }

    /** A mutable list; empty for a null array. */
    public static List<HotWordBean> parseList(JSONArray array) {
        return JsonRows.parseList(array, HotWordBean::parse);
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * getBid and getImgUrl return the same fields as getBookId and getCoverUrl, so code written
     * for either name reads this bean.
     */
    public String getBid() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getImgUrl() {
        return coverUrl;
    }
}
