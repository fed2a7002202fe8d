package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of the next-week and enjoyable grids (special.php x3, x4, t4): id, title, cover, author and intro.
 */
public class EnjoyableBook {
    private String bid;
    private String title;
    private String imgUrl;
    private String author;
    private String intro;

    /** Keys: bid (or id), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<EnjoyableBook> parseList(JSONArray array) {
        List<EnjoyableBook> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            EnjoyableBook book = new EnjoyableBook();
            book.bid = o.optString("bid", o.optString("id"));
            book.title = o.optString("title");
            book.imgUrl = o.optString("img_url", o.optString("pic"));
            book.author = o.optString("author");
            book.intro = o.optString("intro");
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

    public String getIntro() {
        return intro;
    }
}
