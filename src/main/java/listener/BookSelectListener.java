/*
 * Screens implement this to follow the shelf editor's selection. The two single-book calls name
 * the book, while a clear names none, so the screen drops its whole selection.
 */
package listener;

import bean.BookItem;

/**
 * What the shelf editor's grid tells its screen: a book was selected or deselected, or the whole
 * selection was cleared.
 */
public interface BookSelectListener {
    void onBookSelected(BookItem book);

    void onBookDeselected(BookItem book);

    /** The selection was cleared. */
    void onSelectionCleared();
}
