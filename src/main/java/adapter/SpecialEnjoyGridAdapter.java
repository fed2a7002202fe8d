/*
 * Shows SpecialEnjoyBook items as grid cells through BookCells.cell, using each book's image url
 * and title, the same cell builder NewBookGridAdapter uses. getData returns the live list, and
 * setData replaces it.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import model.SpecialEnjoyBook;

import java.util.List;

/**
 * Grid of the special-enjoy books of the special offers: cover and title.
 */
public class SpecialEnjoyGridAdapter extends ItemsAdapter<SpecialEnjoyBook> {
    public SpecialEnjoyGridAdapter(Context context, List<SpecialEnjoyBook> items) {
        super(context, items);
    }

    public List<SpecialEnjoyBook> getData() {
        return items;
    }

    public void setData(List<SpecialEnjoyBook> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialEnjoyBook book = items.get(position);
        return BookCells.cell(context, convertView, parent, book.getImgUrl(), book.getTitle());
    }
}
