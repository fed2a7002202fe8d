/*
 * Immutable record of one list book, set once by the nine-argument constructor. All arguments are
 * strings, so a swapped pair still compiles; callers must keep the declared order.
 */
package bean;

/**
 * A book of the lists of the free and finished screen (special.php m2..m4, w2..w4).
 */
public class ListBook {
    private final String id;
    private final String title;
    private final String pic;
    private final String tag;
    private final String end;
    private final String intro;
    private final String unitPrice;
    private final String unitPricePre;
    private final String contact;

    /**
     * Values are stored as given, so the getters may return null.
     */
    public ListBook(String id, String title, String pic, String tag, String end, String intro,
            String unitPrice, String unitPricePre, String contact) {
        this.id = id;
        this.title = title;
        this.pic = pic;
        this.tag = tag;
        this.end = end;
        this.intro = intro;
        this.unitPrice = unitPrice;
        this.unitPricePre = unitPricePre;
        this.contact = contact;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    /** The intro (导读), the second line of the row in adapter.BookIntroRowAdapter. */
    public String getIntro() {
        return intro;
    }
}
