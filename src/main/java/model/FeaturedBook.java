/*
 * Adds the offer's status, tags and times to the BasicBookInfo fields, all read as plain strings
 * so no number parsing can fail here. parseList builds one bean per object row through JsonRows.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The book of a special-price offer (special.php x1/t1): the book, its serial status ("1" =
 * finished), comma-separated tags, and the offer's start and end in epoch seconds.
 */
public class FeaturedBook extends BasicBookInfo {
    /**
     * Each is "" when its key is missing, since optString defaults to the empty string. The times
     * stay text for the caller to parse.
     */
    private final String status;
    private final String tags;
    private final String startTime;
    private final String endTime;

    private FeaturedBook(JSONObject o) {
        super(o);
        status = o.optString("status");
        tags = o.optString("tags");
        startTime = o.optString("start_time");
        endTime = o.optString("end_time");
    }

    /** Keys: bid (or id), title, img_url (or pic), author, intro, status, tags, start_time, end_time. Null gives an empty list. */
    public static List<FeaturedBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, FeaturedBook::new);
    }

    /**
     * Another name for getIntro, so callers asking for a description get the same text.
     */
    public String getDescription() {
        return getIntro();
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
