/*
 * Reads each object row through ListedBook, whose key fallbacks fill the BasicBookInfo fields.
 * getBookId is added as a second name for getBid, so screens may use either.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A book of a shown list (tag and category lists, similar works, the week's hot searches). The book
 * id is read as bid or bookId and the cover as imageUrl or imgUrl, as the screens call them.
 */
public class HotBook extends ListedBook {
    private HotBook(JSONObject o) {
        super(o);
    }

    /** Reads the books of a list; keys: bid (or id), title, author, intro, img_url (or pic). A null array gives an empty list. */
    public static List<HotBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, HotBook::new);
    }

    public String getBookId() {
        return getBid();
    }
}
