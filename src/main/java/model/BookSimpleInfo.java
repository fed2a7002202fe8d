/*
 * Gives BasicBookInfo the name the offer grids use: the private constructor reuses the base JSON
 * reading, and parseList maps each object in the array through JsonRows.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A book of a grid of the offer screens (special.php x5, t2, t5): id, title, cover, author and intro.
 */
public class BookSimpleInfo extends BasicBookInfo {
    private BookSimpleInfo(JSONObject o) {
        super(o);
    }

    /** Keys: bid (or id), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<BookSimpleInfo> parseList(JSONArray array) {
        return JsonRows.parseList(array, BookSimpleInfo::new);
    }
}
