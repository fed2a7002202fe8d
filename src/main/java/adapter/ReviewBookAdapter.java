/*
 * Shows ReviewBook items as list rows by passing each book's image url, title and intro to
 * BookCells.row, which supplies the row view. getData returns the live list, and setData replaces
 * it.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import model.ReviewBook;

import java.util.List;

/**
 * Rows of the review books of the special offers: cover, title and intro.
 */
public class ReviewBookAdapter extends ItemsAdapter<ReviewBook> {
    public ReviewBookAdapter(Context context, List<ReviewBook> items) {
        super(context, items);
    }

    public List<ReviewBook> getData() {
        return items;
    }

    public void setData(List<ReviewBook> items) {
        replace(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewBook book = items.get(position);
        return BookCells.row(context, convertView, parent, book.getImgUrl(), book.getTitle(), book.getIntro());
    }
}
