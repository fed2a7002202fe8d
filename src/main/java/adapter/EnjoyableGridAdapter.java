/*
 * Shows EnjoyableBook items as grid cells through BookCells.cell with cover URL and title. getData
 * returns the live list, and setData replaces it and redraws; null becomes an empty list through
 * ItemsAdapter.replace.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import model.EnjoyableBook;

import java.util.List;

/**
 * Grid of the next-week and enjoyable books of the offer screens: cover and title.
 */
public class EnjoyableGridAdapter extends ItemsAdapter<EnjoyableBook> {
    public EnjoyableGridAdapter(Context context, List<EnjoyableBook> items) {
        super(context, items);
    }

    public List<EnjoyableBook> getData() {
        return items;
    }

    public void setData(List<EnjoyableBook> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnjoyableBook book = items.get(position);
        return BookCells.cell(context, convertView, parent, book.getImgUrl(), book.getTitle());
    }
}
