package ce;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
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
        List<RecommendBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            RecommendBean bean = new RecommendBean();
            bean.bookId = first(o, "bid", "id");
            bean.chapterId = first(o, "chapter_id", "cid");
            bean.title = first(o, "title");
            bean.cover = first(o, "img_url", "pic");
            bean.cwid = first(o, "cwid");
            bean.intro = first(o, "intro");
            list.add(bean);
        }
        return list;
    }

    private static String first(JSONObject o, String... keys) {
        for (String key : keys) {
            String v = o.optString(key, "");
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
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
