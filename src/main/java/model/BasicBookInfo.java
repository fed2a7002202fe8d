/*
 * Book record shared by the offer and ranking lists. The fields are set only by the constructors,
 * and the getters only read them. Subclasses call either the JSON constructor, which reads
 * fallback keys, or the field constructor. Being Serializable, instances can be written with Java
 * serialization.
 */
package model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A book of the offer and ranking lists (special.php, leaderboard.php): id, title, cover, author
 * and intro. BookSimpleInfo, EndBook, EnjoyableBook, ReviewBook, SpecialEnjoyBook, FeaturedBook and
 * RankBook (and bean.FreeBook) are this book under the names their screens use; ListedBook reads it
 * from other lists.
 */
public abstract class BasicBookInfo implements Serializable {
    /**
     * A fixed version id: serialized instances stay readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String bid;
    private String title;
    private String imgUrl;
    private String author;
    private String intro;

    /** Keys: bid (or id), title, img_url (or pic), author, intro. */
    protected BasicBookInfo(JSONObject o) {
        // The first key wins, and the fallback key is read only as its default. {"id":"7"} gives
        // bid "7", {"bid":"3","id":"7"} gives "3", and neither key gives "", so this constructor
        // never stores null.
        this(o.optString("bid", o.optString("id")), o.optString("title"), o.optString("img_url", o.optString("pic")),
                o.optString("author"), o.optString("intro"));
    }

    protected BasicBookInfo(String bid, String title, String imgUrl, String author, String intro) {
        this.bid = bid;
        this.title = title;
        this.imgUrl = imgUrl;
        this.author = author;
        this.intro = intro;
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

    public String getIntro() {
        return intro;
    }
}
