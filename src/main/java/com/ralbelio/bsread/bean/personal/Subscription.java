/*
 * Turns the subscription rows in a reply's data object into read-only records of book id, title
 * and author. The fields are filled only by parseList.
 */
package com.ralbelio.bsread.bean.personal;

import model.JsonRows;

import org.json.JSONObject;

import java.util.List;

/** One auto-buy subscription (member_subscribe_list.php): a book whose new chapters are bought automatically. */
public class Subscription {
    private String bid = "";
    private String title = "";
    private String author = "";

    /** The rows of data "list"; a mutable list, empty when there is none. */
    public static List<Subscription> parseList(JSONObject data) {
        return JsonRows.parseDataList(data, o -> {
            Subscription s = new Subscription();
            // optString gives "" for an absent key, so a row without "bid" yields a record with an
            // empty id.
            s.bid = o.optString("bid");
            s.title = o.optString("title");
            s.author = o.optString("author");
            return s;
        });
    }

    public String getBid() {
        return bid;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
