package com.ralbelio.bsread.bean.personal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A book in the reading history (member_recent_history.php): its id, title and cover.
 */
public class FootPrintBook {
    private String bid;
    private String title;
    private String imgUrl;

    /** The books of one inner array of "book_list", in order. */
    public static List<FootPrintBook> parse(JSONArray array) {
        List<FootPrintBook> books = new ArrayList<FootPrintBook>();
        if (array == null) {
            return books;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                FootPrintBook book = new FootPrintBook();
                book.bid = object.optString("bid");
                book.title = object.optString("title");
                book.imgUrl = object.optString("cover");
                books.add(book);
            }
        }
        return books;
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
