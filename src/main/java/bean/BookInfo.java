/*
 * Holds one book's fields; parse reads them from a JSON object, and parseList applies parse to
 * each object of an array. The optString and optInt reads turn missing keys into empty strings or
 * zero. Several getters return the same field under a second name (getId, getBookName, getCover,
 * getEnd), so callers may use either name. Being Serializable lets a BookInfo travel inside an
 * Intent extra between screens.
 */
package bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A book's details as book.php's "book_info" gives them (also the books of the channel asset).
 * Passed between screens as the "bookInfoBean" extra.
 */
public class BookInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Empty strings as starting values mean a BookInfo from the no-argument constructor also
     * returns "" instead of null from its string getters.
     */
    private String bookId = "";
    private String title = "";
    private String coverUrl = "";
    private String author = "";
    private String intro = "";
    private String webUrl = "";
    private String channel = "";
    private int status;
    private int type;
    private int words;
    private String copyright = "";
    private long freeStart;
    private long freeEnd;
    private int freeType;
    private int vipFree;
    private String price = "";
    private String originalPrice = "";
    private int priceMode;
    private int specialFlag;
    private String discountPrice = "";
    private String yuanPrice = "";
    private int monthType;
    private String tags = "";
    private String latestChapter = "";
    private int chapterCount;

    public BookInfo() {
    }

    public static BookInfo parse(JSONObject json) {
        BookInfo info = new BookInfo();
        // Reads "id" first and falls back to "bid". The fallback is itself an optString, so a book
        // with neither key gets an empty id; for example, {"bid":"42"} gives bookId "42".
        info.bookId = json.optString("id", json.optString("bid"));
        info.title = json.optString("title");
        info.coverUrl = json.optString("cover");
        info.author = json.optString("author");
        info.intro = json.optString("intro");
        info.webUrl = json.optString("web_url");
        info.channel = json.optString("channel");
        info.status = json.optInt("status");
        info.type = json.optInt("type");
        info.words = json.optInt("words");
        info.copyright = json.optString("copyright");
        // A missing or non-numeric value becomes 0, which the getters pass on unchanged.
        info.freeStart = json.optLong("free_start");
        info.freeEnd = json.optLong("free_end");
        info.freeType = json.optInt("free_type");
        info.vipFree = json.optInt("vip_free");
        // Prices stay the strings the server sent, so callers parse or format them. A missing
        // price is an empty string, not 0.
        info.price = json.optString("price");
        info.originalPrice = json.optString("original_price");
        info.priceMode = json.optInt("price_mode");
        info.specialFlag = json.optInt("special");
        info.discountPrice = json.optString("discount_price");
        info.yuanPrice = json.optString("yuan_price");
        info.monthType = json.optInt("month_type");
        info.tags = json.optString("tags");
        info.latestChapter = json.optString("latest_chapter");
        info.chapterCount = json.optInt("chapter_count");
        return info;
    }

    /**
     * Each element must be a JSON object. getJSONObject throws JSONException for any other
     * element, and the call then returns no partial list. A null array gives an empty list.
     */
    public static ArrayList<BookInfo> parseList(JSONArray array) throws JSONException {
        ArrayList<BookInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(parse(array.getJSONObject(i)));
            }
        }
        return list;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Same value as getBookId, for callers that ask for an id.
     */
    public String getId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getBookName() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCover() {
        return coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntro() {
        return intro;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getChannel() {
        return channel;
    }

    /** 1 when the book is finished. */
    public int getStatus() {
        return status;
    }

    /**
     * Same value as getStatus, under the name that BookItem uses for its finished flag.
     */
    public int getEnd() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getWords() {
        return words;
    }

    public String getCopyright() {
        return copyright;
    }

    /** Start of the free window, in seconds. */
    public long getFreeStart() {
        return freeStart;
    }

    public long getFreeEnd() {
        return freeEnd;
    }

    public int getFreeType() {
        return freeType;
    }

    public int getVipFree() {
        return vipFree;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public int getPriceMode() {
        return priceMode;
    }

    public int getSpecialFlag() {
        return specialFlag;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getYuanPrice() {
        return yuanPrice;
    }

    public int getMonthType() {
        return monthType;
    }

    /** Comma-separated. */
    public String getTags() {
        return tags;
    }

    public String getLatestChapter() {
        return latestChapter;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    @Override
    public String toString() {
        return "BookInfo{bookId='" + bookId + "', title='" + title + "', channel='" + channel + "'}";
    }
}
