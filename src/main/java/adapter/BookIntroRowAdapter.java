/*
 * Fills item_detail_book_row rows for two element types held in one List<Object>. A BookListItem
 * is read directly through getCoverUrl, getTitle and getIntro; any other item is read by
 * reflection through BookCells.text with getPic, getTitle and getIntro. Both kinds go through
 * OtherBookAdapter.bindRow. getData and getBooks cast the same list unchecked, so each is
 * meaningful only for the kind of items last set.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.bsread.R;

import bean.ListBook;
import model.BookListItem;

import java.util.List;

/**
 * Rows of books or book lists, by cover, title and intro: the book lists of the book detail
 * (BookListItem) and the lists of the free-and-finished screen (bean.ListBook).
 */
public class BookIntroRowAdapter extends ItemsAdapter<Object> {

    @SuppressWarnings("unchecked")
    public BookIntroRowAdapter(Context context, List<?> items) {
        super(context, (List<Object>) items);
    }

    @SuppressWarnings("unchecked")
    public List<BookListItem> getData() {
        return (List<BookListItem>) (List<?>) items;
    }

    public void setData(List<BookListItem> data) {
        setItems(data);
    }

    @SuppressWarnings("unchecked")
    public List<ListBook> getBooks() {
        return (List<ListBook>) (List<?>) items;
    }

    public void setBooks(List<?> books) {
        setItems(books);
    }

    @SuppressWarnings("unchecked")
    private void setItems(List<?> items) {
        replace((List<Object>) items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view is inflated here because bindRow takes an existing view and no parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_book_row, parent, false);
        }
        Object item = items.get(position);
        if (item instanceof BookListItem) {
            BookListItem b = (BookListItem) item;
            OtherBookAdapter.bindRow(context, convertView, b.getCoverUrl(), b.getTitle(), b.getIntro());
        } else {
            // This branch has no compile-time type, so it uses reflection; a missing getter leaves
            // that field empty.
            OtherBookAdapter.bindRow(context, convertView, BookCells.text(item, "getPic"), BookCells.text(item, "getTitle"), BookCells.text(item, "getIntro"));
        }
        return convertView;
    }
}
