package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of the special-enjoy grid (special.php t6): id, title, cover, author and intro.
 */
public class SpecialEnjoyBook {
    private String bid;
    private String title;
    private String imgUrl;
    private String author;
    private String intro;

    /** Keys: bid (or id), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<SpecialEnjoyBook> parseList(JSONArray array) {
        List<SpecialEnjoyBook> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            SpecialEnjoyBook book = new SpecialEnjoyBook();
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
