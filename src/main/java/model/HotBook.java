package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of a shown list (tag and category lists, similar works, the week's hot searches). The book
 * id is read as bid or bookId and the cover as imageUrl or imgUrl, as the screens call them.
 */
public class HotBook {
    private String bookId;
    private String title;
    private String author;
    private String intro;
    private String imageUrl;

    /** Reads the books of a list; keys: bid (or id), title, author, intro, img_url (or pic). A null array gives an empty list. */
    public static List<HotBook> parseList(JSONArray array) {
        List<HotBook> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            HotBook book = new HotBook();
            book.bookId = first(o, "bid", "id");
            book.title = first(o, "title", "name");
            book.author = first(o, "author");
            book.intro = first(o, "intro");
            book.imageUrl = first(o, "img_url", "pic");
            list.add(book);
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

    public String getBid() {
        return bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntro() {
        return intro;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImgUrl() {
        return imageUrl;
    }
}
