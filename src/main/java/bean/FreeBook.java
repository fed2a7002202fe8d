package bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A limited-time free book (channel.php set4, special.php x2): the book, and the start and end of
 * its free time, in epoch seconds as numeric strings.
 */
public class FreeBook {
    private String id;
    private String title;
    private String imageUrl;
    private String author;
    private String startTime;
    private String endTime;

    /** Reads the free books; keys: bid (or id), title, img_url (or pic), author, start_time, end_time. Null gives an empty list. */
    public static List<FreeBook> parseList(JSONArray array) {
        List<FreeBook> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            FreeBook book = new FreeBook();
            book.id = o.optString("bid", o.optString("id"));
            book.title = o.optString("title");
            book.imageUrl = o.optString("img_url", o.optString("pic"));
            book.author = o.optString("author");
            book.startTime = o.optString("start_time");
            book.endTime = o.optString("end_time");
            list.add(book);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getBid() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImgUrl() {
        return imageUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
