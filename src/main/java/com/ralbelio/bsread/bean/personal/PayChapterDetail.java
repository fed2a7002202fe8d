/*
 * Turns the bought-chapter rows in a reply's data object into read-only title and price pairs. The
 * fields are filled only by parseList.
 */
package com.ralbelio.bsread.bean.personal;

import model.JsonRows;

import org.json.JSONObject;

import java.util.ArrayList;

/** One chapter bought of a book (member_buy_bookinfo.php): its title and the coins paid. */
public class PayChapterDetail {
    private String title = "";
    private String price = "";

    /** The rows of data "list"; a mutable list, empty when there is none. */
    public static ArrayList<PayChapterDetail> parseList(JSONObject data) {
        return JsonRows.parseDataList(data, o -> {
            PayChapterDetail d = new PayChapterDetail();
            d.title = o.optString("title");
            // The price stays the string the server sent; nothing here converts it.
            d.price = o.optString("price");
            return d;
        });
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
