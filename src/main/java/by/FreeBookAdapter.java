/*
 * Turns free-zone books into list rows through BookCells.row, passing the cover, title and intro
 * in that order. The ItemsAdapter base keeps the list; getItems returns it and setItems replaces
 * it.
 */
package by;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adapter.BookCells;
import adapter.ItemsAdapter;
import cc.FreeBookItem;

import java.util.List;

/**
 * Rows of the free zone (MoreFreeActivity): cover, title and intro.
 */
public class FreeBookAdapter extends ItemsAdapter<FreeBookItem> {
    public FreeBookAdapter(Context context, List<FreeBookItem> items) {
        super(context, items);
    }

    public List<FreeBookItem> getItems() {
        return items;
    }

    public void setItems(List<FreeBookItem> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FreeBookItem book = items.get(position);
        // getImgUrl returns the pic field of the underlying ListBook.
        return BookCells.row(context, convertView, parent, book.getImgUrl(), book.getTitle(), book.getIntro());
    }
}
