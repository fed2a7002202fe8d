/*
 * Turns the rows in a reply's data object into read-only book records: id, title, cover, author
 * and the bought-chapter count. The fields are filled only by parseList, and every getter returns
 * the string as sent.
 */
package com.ralbelio.bsread.bean.personal;

import model.JsonRows;

import org.json.JSONObject;

import java.util.List;

/** A book the user has bought chapters of (member_buy_book.php). */
public class PurchasedBook {
    private String bid = "";
    private String title = "";
    private String imgUrl = "";
    private String author = "";
    private String chapters = "";

    /** The rows of data "list"; a mutable list, empty when there is none. */
    public static List<PurchasedBook> parseList(JSONObject data) {
        return JsonRows.parseDataList(data, o -> {
            PurchasedBook b = new PurchasedBook();
            b.bid = o.optString("bid");
            b.title = o.optString("title");
            // The cover comes from "img_url". optString gives "" for any absent key.
            b.imgUrl = o.optString("img_url");
            b.author = o.optString("author");
            // The count stays a string; nothing here parses it as a number.
            b.chapters = o.optString("chapters");
            return b;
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

    public String getAuthor() {
        return author;
    }

    /** How many of its chapters were bought. */
    public String getChapters() {
        return chapters;
    }
}
