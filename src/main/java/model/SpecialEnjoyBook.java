/*
 * Builds one bean per object row through BasicBookInfo's JSONObject constructor. The constructor
 * is private, so parseList via JsonRows is the only way to make one.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A book of the special-enjoy grid (special.php t6): id, title, cover, author and intro.
 */
public class SpecialEnjoyBook extends BasicBookInfo {
    private SpecialEnjoyBook(JSONObject o) {
        super(o);
    }

    /** Keys: bid (or id), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<SpecialEnjoyBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, SpecialEnjoyBook::new);
    }
}
