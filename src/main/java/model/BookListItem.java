/*
 * Turns a JSON array of book lists into BookListItem objects through JsonRows.parseList, with a
 * lambda that reads id, title, cover and intro.
 */
package model;

import org.json.JSONArray;

import java.util.List;

/** A book list (a named collection of books): book.php's "book_list", booklist_tag.php's "result". */
public class BookListItem {
    /**
     * Fields start as "" and optString gives "" for a missing key, so the getters never return
     * null.
     */
    private String id = "";
    private String title = "";
    private String coverUrl = "";
    private String intro = "";

    public static List<BookListItem> parseList(JSONArray array) {
        return JsonRows.parseList(array, o -> {
            BookListItem b = new BookListItem();
            b.id = o.optString("id");
            b.title = o.optString("title");
            // The cover URL is read from "cover", not from "img_url" as for books.
            b.coverUrl = o.optString("cover");
            b.intro = o.optString("intro");
            return b;
        });
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getIntro() {
        return intro;
    }
}
