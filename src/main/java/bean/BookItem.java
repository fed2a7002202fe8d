/*
 * A book read from a JSON row by parse, each field taken from a list of alternative keys through
 * JsonRows.first; parseList runs parse over an array through JsonRows.parseList. Identity is the
 * book id alone: equals and hashCode use only bookId, so a HashSet or List.contains treats two
 * items with the same id and different titles as one. fromShelf and checked are not read from JSON
 * and start false, and parse leaves type unset.
 */
package bean;

import model.JsonRows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the shelf, the reading history and the book lists hold it. One book id, one title and
 * one cover, read under the names the callers use (bid/id/bookId, title/bookName,
 * cover/coverUrl/imgUrl). Two items are equal when their book ids are.
 */
public class BookItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bookId;
    private String title;
    private String cover;
    private String author;
    private String intro;
    /** "1" when the book is finished. */
    private String end;
    private String status;
    private String type;
    private boolean fromShelf;
    private boolean checked;

    public BookItem() {
    }

    /** Reads a list of books; keys: bid (or id), title (or book_name), img_url (or pic, cover), author, intro, end. */
    public static List<BookItem> parseList(JSONArray array) {
        return JsonRows.parseList(array, BookItem::parse);
    }

    public static BookItem parse(JSONObject o) {
        BookItem item = new BookItem();
        // The key order in each call decides which value wins when a row carries more than one of
        // them. What counts as present is decided by JsonRows.first.
        item.bookId = JsonRows.first(o, "bid", "id", "book_id");
        item.title = JsonRows.first(o, "title", "book_name", "name");
        item.cover = JsonRows.first(o, "img_url", "pic", "cover", "image_url");
        item.author = JsonRows.first(o, "author");
        item.intro = JsonRows.first(o, "intro");
        item.end = JsonRows.first(o, "end");
        item.status = JsonRows.first(o, "status");
        return item;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getId() {
        return bookId;
    }

    public String getBid() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookName() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCoverUrl(String coverUrl) {
        this.cover = coverUrl;
    }

    public String getImgUrl() {
        return cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIntro() {
        return intro;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * The boxed Boolean is never null: the constant-first equals gives false for a null end or any
     * value other than "1".
     */
    public Boolean isFinished() {
        return "1".equals(end);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isFromShelf() {
        return fromShelf;
    }

    public void setFromShelf(boolean fromShelf) {
        this.fromShelf = fromShelf;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * checked is plain mutable state. Because equals and hashCode ignore it, changing it on an
     * item held in a HashSet keeps the item findable.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null other is rejected here, since instanceof is false for null.
        if (!(other instanceof BookItem)) {
            return false;
        }
        String otherId = ((BookItem) other).bookId;
        // Two items that both lack an id are equal. This matches hashCode's 0 for a null id, so
        // equal items share a hash.
        return bookId == null ? otherId == null : bookId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return bookId == null ? 0 : bookId.hashCode();
    }

    @Override
    public String toString() {
        return "BookItem{bookId=" + bookId + ", title=" + title + "}";
    }
}
