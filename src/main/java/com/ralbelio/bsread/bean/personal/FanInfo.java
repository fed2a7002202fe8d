/*
 * Turns a JSON array of fan rows into read-only records, keeping the array's order. The fields are
 * filled only by parseList.
 */
package com.ralbelio.bsread.bean.personal;

import model.JsonRows;

import org.json.JSONArray;

import java.util.List;

/** One fan of a book, as book_fans.php ranks them. */
public class FanInfo {
    private String userName = "";
    private String avatar = "";
    private String fansValue = "";

    /** A mutable list; empty for a null array. */
    public static List<FanInfo> parseList(JSONArray array) {
        return JsonRows.parseList(array, o -> {
            FanInfo f = new FanInfo();
            f.userName = o.optString("name");
            f.avatar = o.optString("avatar");
            // The value is kept as the server's string; nothing here parses it as a number.
            f.fansValue = o.optString("value");
            return f;
        });
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    /** The fan value (coins given to the book). */
    public String getFansValue() {
        return fansValue;
    }
}
