/*
 * Builds one bean per object row of the t3 array through BasicBookInfo's JSONObject constructor.
 * The constructor is private, so parseList is the only way to make one.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A finished book of the special-offer list (special.php t3): id, title, cover, author and intro.
 */
public class EndBook extends BasicBookInfo {
    private EndBook(JSONObject o) {
        super(o);
    }

    /** Keys: bid (or id), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<EndBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, EndBook::new);
    }
}
