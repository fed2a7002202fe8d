/*
 * Shows FreeBook items as grid cells through BookCells.cell with cover URL and title. getData
 * hands out the live list, and setData replaces it and notifies, with an empty list standing in
 * for null.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import bean.FreeBook;

import java.util.List;

/**
 * Grid of limited-time free books (channel home, limited-free zone): cover and title.
 */
public class FreeOnTimeBookAdapter extends ItemsAdapter<FreeBook> {
    public FreeOnTimeBookAdapter(Context context, List<FreeBook> items) {
        super(context, items);
    }

    public List<FreeBook> getData() {
        return items;
    }

    public void setData(List<FreeBook> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FreeBook book = items.get(position);
        return BookCells.cell(context, convertView, parent, book.getImgUrl(), book.getTitle());
    }
}
