/*
 * Renders the books of a subject as list rows through BookCells.row, using the cover URL, title
 * and intro. The ItemsAdapter base holds the list; getItems exposes it and setItems replaces it
 * through replace.
 */
package ca;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adapter.BookCells;
import adapter.ItemsAdapter;

import model.RecommendedBook;

import java.util.List;

/** Rows of the books of a subject: cover, title and intro. */
public class BookItemAdapter extends ItemsAdapter<RecommendedBook> {
    public BookItemAdapter(Context context, List<RecommendedBook> items) {
        super(context, items);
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
        return BookCells.row(context, convertView, parent, item.getImageUrl(), item.getTitle(), item.getIntro());
    }
}
