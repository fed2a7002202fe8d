package com.ralbelio.bsread.bean.personal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One auto-buy subscription (member_subscribe_list.php): a book whose new chapters are bought automatically. */
public class Subscription {
    private String bid = "";
    private String title = "";
    private String author = "";
    private String imgUrl = "";
    private String time = "";

    /** The rows of data "list"; a mutable list, empty when there is none. */
    public static List<Subscription> parseList(JSONObject data) {
        List<Subscription> list = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    Subscription s = new Subscription();
                    s.bid = o.optString("bid");
                    s.title = o.optString("title");
                    s.author = o.optString("author");
                    s.imgUrl = o.optString("img_url");
                    s.time = o.optString("time");
                    list.add(s);
                }
            }
        }
        return list;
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

    public String getImgUrl() {
        return imgUrl;
    }

    /** When the subscription was made. */
    public String getTime() {
        return time;
    }
}
