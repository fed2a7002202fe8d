package entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One place of a board whose entries are not books (the readers of 土豪榜): a name and the value
 * the board ranks by, shown by listadapter.BookStill.
 */
public class RankEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    /** Reads a board's entries; keys: name, value. Null gives an empty list. */
    public static ArrayList<RankEntry> parseList(JSONArray array) {
        ArrayList<RankEntry> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            RankEntry entry = new RankEntry();
            entry.name = o.optString("name");
            entry.value = o.optString("value");
            list.add(entry);
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
