/*
 * Gives every bean's parseList one shared loop. parseList walks an array and calls a Reader for
 * each object row. parseDataList first takes the "list" array out of data. first picks among
 * alternative keys for one field.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The reading of a JSON array of rows into beans, shared by the beans' parseList methods: rows
 * that are not objects are skipped, a null array gives an empty mutable list.
 */
public final class JsonRows {

    /** Makes the bean of one row. */
    public interface Reader<T> {
        T read(JSONObject row);
    }

    private JsonRows() {
    }

    /** The beans of the object rows of array, in order; empty for null. */
    public static <T> ArrayList<T> parseList(JSONArray array, Reader<T> reader) {
        // Returned as an ArrayList, so callers may add to it or sort it.
        ArrayList<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for numbers, strings, nested arrays and JSON null. So
            // [{...}, 5, {...}] yields two beans, and list positions may differ from array
            // indices.
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(reader.read(o));
            }
        }
        return list;
    }

    /** The beans of the rows of data "list"; empty when there is none. */
    public static <T> ArrayList<T> parseDataList(JSONObject data, Reader<T> reader) {
        return parseList(data == null ? null : data.optJSONArray("list"), reader);
    }

    /** The first non-empty value of keys in o, "" when none has one. */
    public static String first(JSONObject o, String... keys) {
        // o must not be null. Example: {"bid":"", "id":"42"} with keys bid and id gives "42",
        // since an empty value counts as none.
        for (String key : keys) {
            String v = o.optString(key, "");
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }
}
