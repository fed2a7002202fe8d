/*
 * Declares three refresh actions through which callers ask the host to reload the shelf, the
 * profile page and the recommendations.
 */
package callback;

/**
 * Offered by MainActivity to its tabs and to other screens: refreshes the bookshelf, the "mine"
 * page and the recommendations.
 */
public interface RefreshCallback {
    void refreshBookCase();

    void reloadMyBook();

    void refreshRecommend();
}
