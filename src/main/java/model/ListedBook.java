/*
 * Resolves each field through JsonRows.first before handing the five values to BasicBookInfo's
 * constructor. An empty bid therefore falls back to id, and an empty title to name.
 */
package model;

import org.json.JSONObject;

/**
 * A book of a shown list (RecommendedBook, HotBook), each field read from the first of its keys that has
 * a value: bid (or id), title (or name), author, intro, img_url (or pic). The cover is given as
 * imageUrl or imgUrl, as the screens call it.
 */
public abstract class ListedBook extends BasicBookInfo {
    private static final long serialVersionUID = 1L;

    protected ListedBook(JSONObject o) {
        super(JsonRows.first(o, "bid", "id"), JsonRows.first(o, "title", "name"), JsonRows.first(o, "img_url", "pic"),
                JsonRows.first(o, "author"), JsonRows.first(o, "intro"));
    }

    /**
     * Returns the same value as getImgUrl, for screens that ask for imageUrl.
     */
    public String getImageUrl() {
        return getImgUrl();
    }
}
