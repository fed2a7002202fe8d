package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of the review list of the special offers (special.php t7): id, title, cover, author and intro.
 */
public class ReviewBook {
    private String bid;
    private String title;
    private String imgUrl;
    private String author;
    private String intro;

    /** Keys: bid (or id), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<ReviewBook> parseList(JSONArray array) {
        List<ReviewBook> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            ReviewBook book = new ReviewBook();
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
