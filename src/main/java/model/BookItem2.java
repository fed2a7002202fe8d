package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book of the recommended, subject and monthly lists. The cover is read as imageUrl or imgUrl,
 * as the screens call it.
 */
public class BookItem2 {
    private String bookId;
    private String title;
    private String author;
    private String intro;
    private String imageUrl;

    /** Reads the books; keys: bid (or id), title, author, intro, img_url (or pic). A null array gives an empty list. */
    public static List<BookItem2> parseList(JSONArray array) {
        List<BookItem2> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            BookItem2 book = new BookItem2();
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
