/*
 * Turns purchase rows in a reply's data object into read-only records, each holding both the
 * book's fields and the chapter's title and price. The fields are filled only by parseList, with
 * "" for any absent key.
 */
package com.ralbelio.bsread.bean.personal;

import model.JsonRows;

import org.json.JSONObject;

import java.util.List;

/** One purchase record (member_purchase_book_record.php): a chapter bought, its book and price. */
public class PurchasedChapter {
    private String bid = "";
    private String title = "";
    private String imgUrl = "";
    private String chapterTitle = "";
    private String price = "";

    /** The rows of data "list"; a mutable list, empty when there is none. */
    public static List<PurchasedChapter> parseList(JSONObject data) {
        return JsonRows.parseDataList(data, o -> {
            PurchasedChapter c = new PurchasedChapter();
            c.bid = o.optString("bid");
            // title holds the book's title, while chapterTitle, read from "chapter_title", holds
            // the bought chapter's title.
            c.title = o.optString("title");
            c.imgUrl = o.optString("img_url");
            c.chapterTitle = o.optString("chapter_title");
            c.price = o.optString("price");
            return c;
        });
    }

    public String getBid() {
        return bid;
    }

    /** The book's title. */
    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    /** The coins paid for the chapter. */
    public String getPrice() {
        return price;
    }
}
