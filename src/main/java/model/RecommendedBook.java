/*
 * Adds nothing to ListedBook beyond a private constructor. Books of these lists therefore share
 * ListedBook's key fallbacks and come only from parseList via JsonRows.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A book of the recommended, subject and monthly lists. The cover is read as imageUrl or imgUrl,
 * as the screens call it.
 */
public class RecommendedBook extends ListedBook {
    private RecommendedBook(JSONObject o) {
        super(o);
    }

    /** Reads the books; keys: bid (or id), title, author, intro, img_url (or pic). A null array gives an empty list. */
    public static List<RecommendedBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, RecommendedBook::new);
    }
}
