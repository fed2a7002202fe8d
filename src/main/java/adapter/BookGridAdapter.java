/*
 * One grid adapter for two element types held in a List<Object>. getView draws a GridBook from
 * getPic and getTitle, and any other item by reflection through BookCells.text with getImgUrl and
 * getTitle. The typed getters only cast the same list unchecked, so getBooks is right only after
 * GridBook items were given and getItems only after RecommendedBook items; a mismatch fails later,
 * when an element is read.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import bean.GridBook;

import model.RecommendedBook;

import java.util.List;

/**
 * Grid of book covers and titles: the grid of the free and finished screen (bean.GridBook, through
 * getBooks/setBooks) and the monthly grids (model.RecommendedBook, through getItems/setItems).
 */
public class BookGridAdapter extends ItemsAdapter<Object> {

    @SuppressWarnings("unchecked")
    public BookGridAdapter(Context context, List<?> items) {
        super(context, (List<Object>) items);
    }

    @SuppressWarnings("unchecked")
    public List<GridBook> getBooks() {
        return (List<GridBook>) (List<?>) items;
    }

    public void setBooks(List<GridBook> books) {
        setItems(books);
    }

    @SuppressWarnings("unchecked")
    public List<RecommendedBook> getItems() {
        return (List<RecommendedBook>) (List<?>) items;
    }

    @SuppressWarnings("unchecked")
    public void setItems(List<?> items) {
        replace((List<Object>) items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof GridBook) {
            GridBook book = (GridBook) item;
            return BookCells.cell(context, convertView, parent, book.getPic(), book.getTitle());
        }
        // An item that lacks either getter shows the placeholder cover or an empty title.
        return BookCells.cell(context, convertView, parent, BookCells.text(item, "getImgUrl"), BookCells.text(item, "getTitle"));
    }
}
