/*
 * Immutable holder of one grid book, with every field set once by the constructor. id, title and
 * pic are readable through getters.
 */
package bean;

/**
 * A book of the grid of the free and finished screen (special.php m1/w1).
 */
public class GridBook {
    private final String id;
    private final String title;
    private final String pic;
    private final String unitPrice;
    private final String unitPricePre;

    /**
     * Values are stored as given, so a null argument comes back as null from its getter.
     */
    public GridBook(String id, String title, String pic, String unitPrice, String unitPricePre) {
        this.id = id;
        this.title = title;
        this.pic = pic;
        this.unitPrice = unitPrice;
        this.unitPricePre = unitPricePre;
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
}
