package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Another book by the same author (book.php's "data_other"). */
public class OtherBook {
    private String bookId = "";
    private String title = "";
    private String coverUrl = "";
    private String intro = "";

    public static List<OtherBook> parseList(JSONArray array) {
        List<OtherBook> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    OtherBook b = new OtherBook();
                    b.bookId = o.optString("bid", o.optString("id"));
                    b.title = o.optString("title");
                    b.coverUrl = o.optString("cover");
                    b.intro = o.optString("intro");
                    list.add(b);
                }
            }
        }
        return list;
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
