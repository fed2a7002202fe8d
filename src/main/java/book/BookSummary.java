/*
 * Holds one book of a channel section and builds lists of them from a JSON array through
 * JsonRows.parseList, which runs the lambda once for each object. The fields are set only inside
 * that lambda and are read through getters; getId and getBid return the same value.
 */
package book;

import model.JsonRows;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.List;

/**
 * A book of a channel section (channel.php): id, title, cover, author and intro. Serializable,
 * as a section's list is handed to CommonBookListActivity as an extra.
 */
public class BookSummary implements Serializable {
    /**
     * Fixed so that serialized lists stay readable while the fields don't change.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String imageUrl;
    private String author;
    private String content;

    /** Reads a section; keys: id (or bid), title, img_url (or pic), author, intro. Null gives an empty list. */
    public static List<BookSummary> parseList(JSONArray array) {
        return JsonRows.parseList(array, o -> {
            BookSummary book = new BookSummary();
            // The fallback is evaluated first and is used only when "id" is absent; when both keys
            // are missing, the id is the empty string optString returns.
            book.id = o.optString("id", o.optString("bid"));
            book.title = o.optString("title");
            // Same rule as the id: "pic" stands in only when "img_url" is missing.
            book.imageUrl = o.optString("img_url", o.optString("pic"));
            book.author = o.optString("author");
            book.content = o.optString("intro");
            return book;
        });
    }

    public String getId() {
        return id;
    }

    public String getBid() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }
}
