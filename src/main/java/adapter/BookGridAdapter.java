package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import bean.GridBook;

import model.BookItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of book covers and titles: the grid of the free and finished screen (bean.GridBook, through
 * getBooks/setBooks) and the monthly grids (model.BookItem2, through getItems/setItems).
 */
public class BookGridAdapter extends BaseAdapter {
    private final Context context;
    private List<?> items;

    public BookGridAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<Object>() : items;
    }

    @SuppressWarnings("unchecked")
    public List<GridBook> getBooks() {
        return (List<GridBook>) items;
    }

    public void setBooks(List<GridBook> books) {
        setItems(books);
    }

    @SuppressWarnings("unchecked")
    public List<BookItem2> getItems() {
        return (List<BookItem2>) items;
    }

    public void setItems(List<?> items) {
        this.items = items == null ? new ArrayList<Object>() : items;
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
        if (item instanceof GridBook) {
            GridBook book = (GridBook) item;
            return BookCells.cell(context, convertView, parent, book.getPic(), book.getTitle());
        }
        return BookCells.cell(context, convertView, parent, BookCells.text(item, "getImgUrl"), BookCells.text(item, "getTitle"));
    }
}
