/*
 * Shows channel-home books as grid cells, each built by BookCells.cell from the cover URL and
 * title. The ItemsAdapter base holds the list, and setData passes a new list to its replace
 * method.
 */
package by;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adapter.BookCells;
import adapter.ItemsAdapter;
import book.BookSummary;

import java.util.List;

/**
 * Grid of the books of a channel-home section (BoyOrGirlChannelActivity): cover and title.
 */
public class ChannelBookAdapter extends ItemsAdapter<BookSummary> {
    public ChannelBookAdapter(Context context, List<BookSummary> items) {
        super(context, items);
    }

    public void setData(List<BookSummary> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookSummary book = items.get(position);
        return BookCells.cell(context, convertView, parent, book.getImageUrl(), book.getTitle());
    }
}
