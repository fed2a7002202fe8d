package cc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of a channel home (channel.php "category"); its keyword opens BookShowListActivity.
 */
public class Category {
    private String keyword;

    /** Reads the categories; key: keyword. Null gives an empty list. */
    public static List<Category> parseList(JSONArray array) {
        List<Category> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                Category category = new Category();
                category.keyword = o.optString("keyword");
                list.add(category);
            }
        }
        return list;
    }

    public String getKeyword() {
        return keyword;
    }
}
