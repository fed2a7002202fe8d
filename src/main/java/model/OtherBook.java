/*
 * Reads book.php's data_other rows into beans of id, title, cover and intro. The reading of each
 * row is written inline as the Reader given to JsonRows.
 */
package model;

import org.json.JSONArray;

import java.util.List;

/** Another book by the same author (book.php's "data_other"). */
public class OtherBook {
    private String bookId = "";
    private String title = "";
    private String coverUrl = "";
    private String intro = "";

    public static List<OtherBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, o -> {
            OtherBook b = new OtherBook();
            // id is read only when bid is absent, so an empty bid stays empty. A missing title,
            // cover or intro gives "".
            b.bookId = o.optString("bid", o.optString("id"));
            b.title = o.optString("title");
            b.coverUrl = o.optString("cover");
            b.intro = o.optString("intro");
            return b;
        });
    }

    public String getBookId() {
        return bookId;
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
