/*
 * Requires each book list adapter to expose its current items as a raw List.
 */
package base;

import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter of books whose current items a screen reads back on a tap. */
public abstract class BookListBaseAdapter extends BaseAdapter {
    public abstract List getItems();
}
