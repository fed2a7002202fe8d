/*
 * Holds one featured book as read from the server's or the store's JSON rows: parseList turns each
 * row into a bean through JsonRows, and the getters only read the fields back.
 * BookDatabase.getFeaturedBooks rebuilds these beans from the array it stored.
 */
package ce;

import model.JsonRows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One featured recommendation: a book and the chapter the reader opens at (cwid is the chapter's
 * place in the book).
 */
public class RecommendBean {
    private String bookId;
    private String chapterId;
    private String title;
    private String cover;
    private String cwid;
    private String intro;

    /** Reads the rows; keys: bid (or id), chapter_id, title, img_url (or pic), cwid, intro. A null array gives an empty list. */
    public static List<RecommendBean> parseList(JSONArray array) {
        // Each field is read through JsonRows.first, and the preferred key comes before its
        // alternative, so rows from either key set fill the same bean.
        return JsonRows.parseList(array, o -> {
            RecommendBean bean = new RecommendBean();
            bean.bookId = JsonRows.first(o, "bid", "id");
            // Besides chapter_id, the key cid is also read for the chapter id.
            bean.chapterId = JsonRows.first(o, "chapter_id", "cid");
            bean.title = JsonRows.first(o, "title");
            bean.cover = JsonRows.first(o, "img_url", "pic");
            bean.cwid = JsonRows.first(o, "cwid");
            bean.intro = JsonRows.first(o, "intro");
            return bean;
        });
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getCwid() {
        return cwid;
    }

    public String getIntro() {
        return intro;
    }
}
