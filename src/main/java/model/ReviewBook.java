/*
 * Builds one bean per object row through BasicBookInfo's JSONObject constructor. The constructor
 * is private, so parseList via JsonRows is the only way to make one.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A book of the review list of the special offers (special.php t7): id, title, cover, author and intro.
 */
public class ReviewBook extends BasicBookInfo {
    private ReviewBook(JSONObject o) {
        super(o);
    }

    /** Keys: bid (or id), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<ReviewBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, ReviewBook::new);
    }
}
