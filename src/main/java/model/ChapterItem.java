/*
 * Turns chapter JSON into ChapterItem objects, one through parse or a whole array through
 * parseList and JsonRows, and carries the batch download's checked flag. equals and hashCode use
 * only id and cpid, so the title, price, paid flag and checked state can change without changing
 * which set or map entry a chapter matches.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One chapter of a book's chapter list, as chapter_list.php and member_download_list.php send it:
 * id, cpid (the chapter's number on the server), title, and for the batch download its price (in book
 * coins) and whether it is already paid ("1"). checked is the batch download's selection.
 */
public class ChapterItem {
    private String id;
    private String cpid;
    private String title;
    private String price;
    private String paid;
    private boolean checked;

    /**
     * Leaves every string null; only parse fills them.
     */
    public ChapterItem() {
    }

    public static ChapterItem parse(JSONObject object) {
        ChapterItem item = new ChapterItem();
        // id, cpid and title come back as "" when missing, never null.
        item.id = object.optString("id");
        item.cpid = object.optString("cpid");
        item.title = object.optString("title");
        // price and paid default to "0" when absent: a missing price counts as 0 coins, and a
        // missing paid flag is not "1".
        item.price = object.optString("price", "0");
        item.paid = object.optString("paid", "0");
        return item;
    }

    /** The chapters of one "chapter_list" array, in order; empty for null. */
    public static List<ChapterItem> parseList(JSONArray array) {
        return JsonRows.parseList(array, ChapterItem::parse);
    }

    public String getId() {
        return id;
    }

    public String getCpid() {
        return cpid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public String getPaid() {
        return paid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Chapters are the same chapter when their id and cpid are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChapterItem)) {
            return false;
        }
        ChapterItem other = (ChapterItem) o;
        return eq(id, other.id) && eq(cpid, other.cpid);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same id and cpid give the same hash, and a null counts as 0, so
        // two chapters with both fields null hash to 0.
        return (id == null ? 0 : id.hashCode()) * 31 + (cpid == null ? 0 : cpid.hashCode());
    }

    private static boolean eq(String a, String b) {
        // Null-safe string comparison: two nulls are equal, but null and "" are not.
        return a == null ? b == null : a.equals(b);
    }
}
