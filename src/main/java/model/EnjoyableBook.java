/*
 * Builds one bean per object row through BasicBookInfo's JSONObject constructor. Because that
 * constructor is private, these beans come only from parseList via JsonRows.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A book of the next-week and enjoyable grids (special.php x3, x4, t4): id, title, cover, author and intro.
 */
public class EnjoyableBook extends BasicBookInfo {
    private EnjoyableBook(JSONObject o) {
        super(o);
    }

    /** Keys: bid (or id), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<EnjoyableBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, EnjoyableBook::new);
    }
}
