/*
 * Shows book rows built from a mixed input list. books() turns every RankBook into its BookItem
 * and casts every other element to BookItem, so the adapter always holds a fresh List<BookItem>.
 * getView then passes cover, title and author to BookCells.row. The constructor and setData both
 * copy through books(), so later changes to the caller's list do not show.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import bean.BookItem;
import model.RankBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the books of a book list and of a ranking (a RankBook is held as the BookItem of its
 * book, as RankBook's own static parseList keeps it from being a BookItem): cover, title and author.
 */
public class BookAdapter extends ItemsAdapter<BookItem> {
    public BookAdapter(Context context, List<?> items) {
        super(context, books(items));
    }

    public List<BookItem> getData() {
        return items;
    }

    public void setData(List<?> items) {
        replace(books(items));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookItem book = items.get(position);
        return BookCells.row(context, convertView, parent, book.getImgUrl(), book.getTitle(), book.getAuthor());
    }

    private static List<BookItem> books(List<?> items) {
        List<BookItem> books = new ArrayList<BookItem>();
        if (items != null) {
            for (Object item : items) {
                // Any element that is neither a RankBook nor a BookItem throws ClassCastException
                // here, so the whole list is rejected.
                books.add(item instanceof RankBook ? ((RankBook) item).toBookItem() : (BookItem) item);
            }
        }
        return books;
    }
}
