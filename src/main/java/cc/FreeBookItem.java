package cc;

/**
 * A book of the free zone (free_book_list.php), as MoreFreeActivity builds it from one row.
 */
public class FreeBookItem {
    private final String id;
    private final String title;
    private final String pic;
    private final String tag;
    private final String end;
    private final String daodu;
    private final String contact;

    public FreeBookItem(String id, String title, String pic, String tag, String end, String daodu, String contact) {
        this.id = id;
        this.title = title;
        this.pic = pic;
        this.tag = tag;
        this.end = end;
        this.daodu = daodu;
        this.contact = contact;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return pic;
    }

    /** The intro (导读) shown under the title. */
    public String getDaodu() {
        return daodu;
    }
}
