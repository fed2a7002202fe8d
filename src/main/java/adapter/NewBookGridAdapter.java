/*
 * Shows BookSimpleInfo items as grid cells by passing each book's image url and title to
 * BookCells.cell, which supplies the cell view. getData hands back the live list, and setData
 * replaces it through ItemsAdapter.replace.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import model.BookSimpleInfo;

import java.util.List;

/**
 * Grid of books of the offer screens (new books, special books, crazy buy): cover and title.
 */
public class NewBookGridAdapter extends ItemsAdapter<BookSimpleInfo> {
    public NewBookGridAdapter(Context context, List<BookSimpleInfo> items) {
        super(context, items);
    }

    public List<BookSimpleInfo> getData() {
        return items;
    }

    public void setData(List<BookSimpleInfo> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookSimpleInfo book = items.get(position);
        return BookCells.cell(context, convertView, parent, book.getImgUrl(), book.getTitle());
    }
}
