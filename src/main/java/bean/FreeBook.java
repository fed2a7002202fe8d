/*
 * A BasicBookInfo that also keeps the start_time and end_time strings of a free offer. The private
 * constructor runs only through parseList, which builds one FreeBook per JSON row via
 * JsonRows.parseList. getId and getImageUrl return the inherited bid and image url under other
 * names.
 */
package bean;

import model.BasicBookInfo;
import model.JsonRows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A limited-time free book (channel.php set4, special.php x2): the book, and the start and end of
 * its free time, in epoch seconds as numeric strings.
 */
public class FreeBook extends BasicBookInfo {
    private final String startTime;
    private final String endTime;

    private FreeBook(JSONObject o) {
        super(o);
        // Kept as strings; a missing key gives "" rather than 0.
        startTime = o.optString("start_time");
        endTime = o.optString("end_time");
    }

    /** Reads the free books; keys: bid (or id), title, img_url (or pic), author, start_time, end_time. Null gives an empty list. */
    public static List<FreeBook> parseList(JSONArray array) {
        return JsonRows.parseList(array, FreeBook::new);
    }

    public String getId() {
        return getBid();
    }

    public String getImageUrl() {
        return getImgUrl();
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
