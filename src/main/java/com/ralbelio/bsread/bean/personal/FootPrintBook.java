/*
 * Turns one array of history rows into books, keeping the array's order. The fields are set only
 * in parse, and getters return them unchanged.
 */
package com.ralbelio.bsread.bean.personal;

import model.JsonRows;

import org.json.JSONArray;

import java.util.List;

/**
 * A book in the reading history (member_recent_history.php): its id, title and cover.
 */
public class FootPrintBook {
    /**
     * Unlike the sibling row types, these fields start as null, but parse sets all three, using ""
     * when a key is absent.
     */
    private String bid;
    private String title;
    private String imgUrl;

    /** The books of one inner array of "book_list", in order. */
    public static List<FootPrintBook> parse(JSONArray array) {
        return JsonRows.parseList(array, object -> {
            FootPrintBook book = new FootPrintBook();
            book.bid = object.optString("bid");
            book.title = object.optString("title");
            // The cover URL is read from the "cover" key.
            book.imgUrl = object.optString("cover");
            return book;
        });
    }

    public String getBid() {
        return bid;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
