/*
 * Serializable name and value pair read from JSON. parseList hands each object of the array to
 * JsonRows.parseList, which builds one entry per object from its name and value keys.
 */
package entity;

import model.JsonRows;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One place of a board whose entries are not books (the readers of 土豪榜): a name and the value
 * the board ranks by, shown by listadapter.RankEntryAdapter.
 */
public class RankEntry implements Serializable {
    /**
     * A fixed serial version, so serialized entries stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    /** Reads a board's entries; keys: name, value. Null gives an empty list. */
    public static ArrayList<RankEntry> parseList(JSONArray array) {
        return JsonRows.parseList(array, o -> {
            RankEntry entry = new RankEntry();
            // optString returns "" for a missing key, so name and value are never null after
            // parseList.
            entry.name = o.optString("name");
            entry.value = o.optString("value");
            return entry;
        });
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
