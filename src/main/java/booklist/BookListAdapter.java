/*
 * Backs a list whose rows can be either BookSummary or EndBook objects, held in one raw list.
 * getView checks each item's type and passes its cover, title and author to BookCells.row, which
 * builds the row view. Both setters replace the list and redraw. A null list becomes an empty one,
 * so getCount never fails.
 */
package booklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adapter.BookCells;

import base.BookListBaseAdapter;

import book.BookSummary;

import model.EndBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a book list: cover, title and author. The channel screens hand it BookSummary rows
 * (getItems/setItems), the finished-books section EndBook rows (getData/setData).
 */
public class BookListAdapter extends BookListBaseAdapter {
    private final Context context;
    /**
     * Raw type: the list holds BookSummary or EndBook objects, and any other type fails the cast
     * in getView.
     */
    private List items;

    public BookListAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items == null ? new ArrayList() : items;
    }

    @Override
    public List getItems() {
        return items;
    }

    public void setItems(List<BookSummary> items) {
        this.items = items == null ? new ArrayList() : items;
        notifyDataSetChanged();
    }

    /**
     * The cast is unchecked, so when the list holds BookSummary rows, reading an element as
     * EndBook throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public List<EndBook> getData() {
        return (List<EndBook>) items;
    }

    public void setData(List<EndBook> items) {
        this.items = items == null ? new ArrayList() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        // The two types name their cover getter differently (getImgUrl and getImageUrl), which is
        // why there are two branches.
        if (item instanceof EndBook) {
            EndBook book = (EndBook) item;
            return BookCells.row(context, convertView, parent, book.getImgUrl(), book.getTitle(), book.getAuthor());
        }
        BookSummary book = (BookSummary) item;
        return BookCells.row(context, convertView, parent, book.getImageUrl(), book.getTitle(), book.getAuthor());
    }
}
