package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import model.BookItem2;

import java.util.List;

/** Rows of recommended and monthly books: cover, title and author. */
public class BookListAdapter3 extends ItemsAdapter<BookItem2> {
    public BookListAdapter3(Context context, List<BookItem2> items) {
        super(context, items);
    }

    public List<BookItem2> getData() {
        return items;
    }

    public void setData(List<BookItem2> items) {
        replace(items);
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
        return BookCells.row(context, convertView, parent, item.getImageUrl(), item.getTitle(), item.getAuthor());
    }
}
