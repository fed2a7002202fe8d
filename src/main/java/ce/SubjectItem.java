/*
 * Holds one subject row read from a JSON array; parseList maps each object to an item through
 * JsonRows and the getters only read the fields back.
 */
package ce;

import model.JsonRows;

import org.json.JSONArray;

import java.util.ArrayList;

/** One subject (专题): id, title, intro and cover. */
public class SubjectItem {
    private String id;
    private String title;
    private String intro;
    private String pic;

    /** Reads the subjects; keys: id, title, intro, pic. A null array gives null, as the caller checks. */
    public static ArrayList<SubjectItem> parseList(JSONArray array) {
        // Unlike RecommendBean.parseList, a null array is returned as null rather than as an empty
        // list.
        if (array == null) {
            return null;
        }
        return JsonRows.parseList(array, o -> {
            SubjectItem item = new SubjectItem();
            // optString gives an empty string for a missing key, so a parsed item's fields are
            // never null.
            item.id = o.optString("id");
            item.title = o.optString("title");
            item.intro = o.optString("intro");
            item.pic = o.optString("pic");
            return item;
        });
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic() {
        return pic;
    }
}
