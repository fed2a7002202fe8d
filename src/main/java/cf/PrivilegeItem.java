/*
 * Holds one privilege as an immutable pair of name and text, set once in the constructor.
 */
package cf;

/** One privilege of the monthly plan: a short name and what it gives. */
public class PrivilegeItem {
    private final String title;
    private final String description;

    public PrivilegeItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
