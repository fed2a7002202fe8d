/*
 * Reads channel-home categories from a JSON array and keeps only each row's keyword;
 * JsonRows.parseList runs the lambda for each object.
 */
package cc;

import model.JsonRows;

import org.json.JSONArray;

import java.util.List;

/**
 * A category of a channel home (channel.php "category"); its keyword opens BookShowListActivity.
 */
public class Category {
    private String keyword;

    /** Reads the categories; key: keyword. Null gives an empty list. */
    public static List<Category> parseList(JSONArray array) {
        return JsonRows.parseList(array, o -> {
            Category category = new Category();
            // A row without keyword gives "", because optString returns that for a missing key.
            category.keyword = o.optString("keyword");
            return category;
        });
    }

    public String getKeyword() {
        return keyword;
    }
}
