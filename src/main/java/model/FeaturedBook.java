package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The book of a special-price offer (special.php x1/t1): the book, its serial status ("1" =
 * finished), comma-separated tags, and the offer's start and end in epoch seconds.
 */
public class FeaturedBook {
    private String bid;
    private String title;
    private String imgUrl;
    private String author;
    private String intro;
    private String status;
    private String tags;
    private String startTime;
    private String endTime;

    /** Keys: bid (or id), title, img_url (or pic), author, intro, status, tags, start_time, end_time. Null gives an empty list. */
    public static List<FeaturedBook> parseList(JSONArray array) {
        List<FeaturedBook> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            FeaturedBook book = new FeaturedBook();
            book.bid = o.optString("bid", o.optString("id"));
            book.title = o.optString("title");
            book.imgUrl = o.optString("img_url", o.optString("pic"));
            book.author = o.optString("author");
            book.intro = o.optString("intro");
            book.status = o.optString("status");
            book.tags = o.optString("tags");
            book.startTime = o.optString("start_time");
            book.endTime = o.optString("end_time");
            list.add(book);
        }
        return list;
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

    public String getDescription() {
        return intro;
    }

    public String getIntro() {
        return intro;
    }

    public String getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
