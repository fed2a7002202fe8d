/*
 * Shows RecommendedBook rows through BookCells.row with cover, title and author. getData and
 * getItems are two names for the same read, and setData and setItems for the same replace. The
 * getters return the live list the adapter shows, so edits made to it appear after
 * notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import model.RecommendedBook;

import java.util.List;

/** Rows of recommended and monthly books: cover, title and author. */
public class BookAuthorRowAdapter extends ItemsAdapter<RecommendedBook> {
    public BookAuthorRowAdapter(Context context, List<RecommendedBook> items) {
        super(context, items);
    }

    public List<RecommendedBook> getData() {
        return items;
    }

    public void setData(List<RecommendedBook> items) {
        replace(items);
    }

    public List<RecommendedBook> getItems() {
        return items;
    }

    public void setItems(List<RecommendedBook> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendedBook item = items.get(position);
        return BookCells.row(context, convertView, parent, item.getImageUrl(), item.getTitle(), item.getAuthor());
    }
}
