/*
 * Drives the shelf editor grid and keeps its own selection list that mirrors the listener's. Every
 * select or deselect changes selectedBooks and then calls the matching BookSelectListener method.
 * getView ticks a box exactly when selectedBooks contains the book, and membership follows
 * BookItem.equals through List.contains and remove. setSelectedBooks, selectAll, deselectAll and
 * updateData do not call notifyDataSetChanged; only a tap does, so the caller refreshes after the
 * others.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.bsread.R;

import java.util.ArrayList;

import bean.BookItem;
import listener.BookSelectListener;

/**
 * The shelf editor's grid: each book with its cover, title and a check box. A tap selects or
 * deselects the book and tells the listener, which keeps the screen's selection; the tick marks
 * show that selection (BookItem.checked is not the grid's).
 */
public class BookManageAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<BookItem> books;
    private final BookSelectListener listener;
    /**
     * Starts empty so that contains works before any call to setSelectedBooks.
     */
    private ArrayList<BookItem> selectedBooks = new ArrayList<>();

    public BookManageAdapter(Context context, ArrayList<BookItem> books, BookSelectListener listener) {
        this.context = context;
        this.books = books == null ? new ArrayList<BookItem>() : books;
        this.listener = listener;
    }

    /** Shows the books of selectedBooks as selected and the others as not. */
    public void setSelectedBooks(ArrayList<BookItem> selectedBooks) {
        // Copied, so later changes to the caller's list do not move the ticks.
        this.selectedBooks = selectedBooks == null ? new ArrayList<BookItem>() : new ArrayList<>(selectedBooks);
    }

    /** Selects every book and tells the listener about each. */
    public void selectAll() {
        for (BookItem book : books) {
            if (!selectedBooks.contains(book)) {
                selectedBooks.add(book);
            }
            // The listener hears about every book, including ones already selected, so it can
            // receive repeated onBookSelected calls for the same book.
            listener.onBookSelected(book);
        }
    }

    /** Deselects every book; the listener's selection is cleared. */
    public void deselectAll() {
        selectedBooks.clear();
        listener.onSelectionCleared();
    }

    public void updateData(ArrayList<BookItem> books) {
        this.books = books == null ? new ArrayList<BookItem>() : books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_manage, parent, false);
        }
        final BookItem book = books.get(position);
        ((TextView) convertView.findViewById(R.id.book_manage_title)).setText(book.getTitle());
        ImageView cover = convertView.findViewById(R.id.book_manage_cover);
        BookCells.cover(context, cover, book.getCover());
        CheckBox check = convertView.findViewById(R.id.book_manage_check);
        check.setChecked(selectedBooks.contains(book));
        // The listeners are set again on every bind, so a recycled view acts on the book it shows
        // now rather than the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(book);
            }
        });
        // A tap on the box itself does not reach the row's listener, so it is also sent to toggle;
        // notifyDataSetChanged then redraws the tick from selectedBooks.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(book);
            }
        });
        return convertView;
    }

    private void toggle(BookItem book) {
        // remove returns true only when the book was selected, so one call both tests the
        // selection and deselects.
        if (selectedBooks.remove(book)) {
            listener.onBookDeselected(book);
        } else {
            selectedBooks.add(book);
            listener.onBookSelected(book);
        }
        notifyDataSetChanged();
    }
}
