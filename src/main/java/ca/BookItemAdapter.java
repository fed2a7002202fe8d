package ca;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adapter.BookCells;
import adapter.ItemsAdapter;

import model.BookItem2;

import java.util.List;

/** Rows of the books of a subject: cover, title and intro. */
public class BookItemAdapter extends ItemsAdapter<BookItem2> {
    public BookItemAdapter(Context context, List<BookItem2> items) {
        super(context, items);
    }

    public List<BookItem2> getItems() {
        return items;
    }

    public void setItems(List<BookItem2> items) {
        replace(items);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookItem2 item = items.get(position);
        return BookCells.row(context, convertView, parent, item.getImageUrl(), item.getTitle(), item.getIntro());
    }
}
