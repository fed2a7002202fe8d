/*
 * Shows BookListItem rows in the list kept by ItemsAdapter, drawing each row through BookCells.row
 * with its cover, title and intro.
 */
package tagadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import model.BookListItem;

import adapter.BookCells;
import adapter.ItemsAdapter;

import java.util.List;

/** Rows of the book lists under one tag: cover, title and intro of each list. */
public class TagBookAdapter extends ItemsAdapter<BookListItem> {
    public TagBookAdapter(Context context, List<BookListItem> items) {
        super(context, items);
    }

    public void setData(List<BookListItem> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookListItem item = items.get(position);
        // Building the cell, and any reuse of convertView, is left to BookCells.row. position must
        // be within the current items.
        return BookCells.row(context, convertView, parent, item.getCoverUrl(), item.getTitle(), item.getIntro());
    }
}
